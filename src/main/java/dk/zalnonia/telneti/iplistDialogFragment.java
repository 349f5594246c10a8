package dk.zalnonia.telneti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * The configure dialog of one host slot. OK stores the fields in myconfig.hostary[slot], saves the
 * registry and tells the host list; Cancel or Back leaves the slot as it was.
 */
public class iplistDialogFragment extends DialogFragment {

	private String title;
	private iplistfragment mother;
	private int slot;

	public void setDialogTitle(String title) {
		this.title = title;
	}

	/** Called after show(): the slot is read when the dialog is made. */
	public void save_mother(iplistfragment mother, int slot) {
		this.mother = mother;
		this.slot = slot;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final View layout = activity.getLayoutInflater().inflate(R.layout.config_dialog, null);
		final myconfig.host_list host = myconfig.hostary[slot];
		final EditText name = layout.findViewById(R.id.name);
		final EditText ip = layout.findViewById(R.id.ip);
		final EditText port = layout.findViewById(R.id.port);
		final EditText user = layout.findViewById(R.id.user);
		final EditText password = layout.findViewById(R.id.password);
		final CheckBox use_ssh = layout.findViewById(R.id.use_ssh);
		name.setText(host.name);
		ip.setText(host.ip);
		port.setText(host.port);
		user.setText(host.user);
		password.setText(host.password);
		use_ssh.setChecked(host.use_ssh);

		return new AlertDialog.Builder(activity).setTitle(title).setView(layout)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						host.name = name.getText().toString().trim();
						host.ip = ip.getText().toString().trim();
						host.port = port.getText().toString().trim();
						host.user = user.getText().toString().trim();
						host.password = password.getText().toString();
						host.use_ssh = use_ssh.isChecked();
						myconfig.save_registry(activity);
						mother.onFinishInputDialog();
					}
				}).setNegativeButton("Cancel", null).create();
	}
}
