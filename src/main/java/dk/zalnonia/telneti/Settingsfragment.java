/*
 * Shows the boolean settings named in FIELDS as check box rows, read from myconfig by reflection
 * each time the view is made. A tap on row i flips its DataModel, redraws the list, writes the new
 * value into the static field FIELDS[i] and saves the whole registry. The extra last row swaps in
 * another platform fragment instead.
 */
package dk.zalnonia.telneti;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The on/off settings of myconfig, a row with a check box each: a tap flips one and saves the
 * registry. The last row opens the key banner list in the same pane.
 */
public class Settingsfragment extends Fragment {

	/**
	 * FIELDS and NAMES run in parallel: row i shows NAMES[i] and edits myconfig's field FIELDS[i],
	 * so both arrays must keep the same length and order, and each entry must name a public static
	 * boolean or get and set throw.
	 */
	static final String[] FIELDS = { "param_confirmexit", "param_zxing", "param_socketmobile",
			"param_key2", "lockscreen", "negotiate_display", "param_bell", "param_application_mode",
			"param_show_ip", "param_wifilock", "param_screenon", "param_barcode_enter",
			"param_barcode_tab", "param_fixedfont", "param_portrait_keys", "param_pzoom",
			"param_backgroundrun" };
	static final String[] NAMES = { "Confirm exit", "Camera barcode scanner",
			"Socket Mobile scanner", "Second key banner", "Lock screen", "Show telnet negotiation",
			"Bell", "Application mode", "Show IP address", "Wi-Fi lock", "Keep screen on",
			"Enter after barcode", "Tab after barcode", "Fixed font", "Keys in portrait",
			"Full height", "Run in background" };

	private ArrayList<DataModel> dataModels;
	private CustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity removes the platform fragment it holds when another entry is chosen
		myconfig.nativeFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.iplist_fragment, container, false);
		dataModels = new ArrayList<>();
		for (int i = 0; i < FIELDS.length; i++)
			dataModels.add(new DataModel(NAMES[i], get(FIELDS[i])));
		// The extra row sits at index FIELDS.length (17), which the click handler tests for; its
		// check box always stays false.
		dataModels.add(new DataModel("Key banner...", false));
		adapter = new CustomAdapter(dataModels, getActivity());

		ListView list = rootView.findViewById(R.id.ListView1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == FIELDS.length) {
					// The new fragment replaces this one in the detail pane and takes its place in
					// myconfig.nativeFragment.
					myconfig.nativeFragment = new keybannerfragment();
					getFragmentManager().beginTransaction()
							.replace(R.id.connect_detail_container, myconfig.nativeFragment)
							.commit();
					return;
				}
				DataModel dataModel = dataModels.get(position);
				// The model is flipped first so the redrawn box and the stored value agree;
				// save_registry then writes every saved field, this one among them.
				dataModel.checked = !dataModel.checked;
				adapter.notifyDataSetChanged();
				set(FIELDS[position], dataModel.checked);
				myconfig.save_registry(getActivity());
			}
		});
		return rootView;
	}

	private static boolean get(String field) {
		try {
			// The receiver is null because the fields are static; a missing, non-public or
			// non-boolean field ends in IllegalStateException.
			return myconfig.class.getField(field).getBoolean(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(String field, boolean value) {
		try {
			myconfig.class.getField(field).setBoolean(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
