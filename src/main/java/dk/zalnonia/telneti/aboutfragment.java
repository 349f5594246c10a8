package dk.zalnonia.telneti;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * About: the app's name, its version from the manifest, and whether it runs licensed or as the
 * lite version.
 */
public class aboutfragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String version;
		try {
			version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "?";
		}
		TextView view = new TextView(getActivity());
		view.setText(getString(R.string.app_name) + "\nVersion " + version + "\n"
				+ (myconfig.is_lite2 ? "Lite version" : "Licensed"));
		return view;
	}
}
