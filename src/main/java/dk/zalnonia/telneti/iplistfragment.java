/*
 * Shows the stored hosts from myconfig in a ListView. Tapping a row either opens a session or,
 * when myconfig.configure_flag is set, opens an edit dialog; configure mode also enables the
 * options menu and drag reordering. Every edit (add, sort, delete all, drag, dialog finish)
 * changes myconfig.hostary, saves it with save_registry, reloads the row strings with
 * load_iplist_advanced and installs a fresh iplistarray adapter, so the static array in myconfig
 * is the shared state. Opening a session sets myconfig.param_my_session and
 * myconfig.myhusk_password before MySessionActivity is started. Export turns the first host and
 * the global settings into a query string for a mail chooser.
 */
package dk.zalnonia.telneti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.zalnonia.telneti.dummy.DummyContent;

public class iplistfragment extends Fragment {

	public static final String ARG_ITEM_ID = "item_id";
	private static final boolean DEBUG = false;
	static boolean first_time = true;

	private DummyContent.DummyItem mItem;

	private View rootView;

	/**
	 * Row labels for the list; filled in onCreate, and onCreateView reads its length, so it must
	 * be non-null by then.
	 */
	String[] iplist = null;
	private TouchInterceptor mList;

	ListView listView;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The menu is only inflated in configure mode, matching the setHasOptionsMenu flag set in
		// onCreate.
		if (myconfig.configure_flag) {
			inflater.inflate(R.menu.iplist_menu, menu);
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(myconfig.configure_flag);

		// Publishes this instance through the static myconfig.fragment field.
		myconfig.fragment = this;
       
		// Loaded here so the array exists before onCreateView sizes the adapter from it.
		iplist = myconfig.load_iplist_advanced();

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.iplist_fragment, container, false);

		String[] noRows = new String[0];
		iplistarray adapter;

		if (iplist.length == 1 && !myconfig.configure_flag) {

			if (myconfig.is_tablet
					&& !myconfig.hostary[0].ip.startsWith("New...")) {
				adapter = new iplistarray(getActivity(), noRows);

			} else {
				adapter = new iplistarray(getActivity(), iplist);
			}

		} else {
			adapter = new iplistarray(getActivity(), iplist);
		}

		listView = rootView.findViewById(R.id.ListView1);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (myconfig.configure_flag) {

					showconfigDialog(position);

				} else {

					make_connection(position);

				}

			}

		});

		if (myconfig.configure_flag) {
			// The cast assumes the ListView1 view in this layout is a TouchInterceptor; it is only
			// done in configure mode, where dragging is enabled.
			mList = (TouchInterceptor) listView;
			mList.setDropListener(mDropListener);

			registerForContextMenu(mList);

		} else {

			// Outside configure mode, a single real host is opened at once without waiting for a
			// tap.
			if (iplist.length == 1 && !myconfig.hostary[0].ip.startsWith("New..."))
				make_connection(0);
		}

		return rootView;

	}

	public void do_a_toast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.add_item:

			do_add();
			return true;

		case R.id.sort_item:

			do_sort();
			return true;

		case R.id.export_item:

			do_export();
			return true;

		case R.id.help_item:

			do_help();
			return true;

		case R.id.deleteall_item:

			do_deleteall();
			return true;

		default:

			return super.onOptionsItemSelected(item);

		}

	}

	
	void do_export() {

		// Only host slot 0 is exported, together with the global settings; a missing or
		// placeholder IP falls through to the message at the end.
		if (myconfig.hostary[0].ip != null
				&& !myconfig.hostary[0].ip.startsWith("New..")) {

			String linie = "http://telnet.example/config?";

			linie += "ip=" + myconfig.hostary[0].ip;

			if (myconfig.hostary[0].name != null)
				linie += "&name=" + myconfig.hostary[0].name;

			if (myconfig.hostary[0].port != null)
				linie += "&port=" + myconfig.hostary[0].port;

			if (myconfig.param_licensename != null)
				linie += "&licensename=" + myconfig.param_licensename;

			if (myconfig.param_licensekey != null)
				linie += "&licensekey=" + myconfig.param_licensekey;

			if (myconfig.hostary[0].user != null)
				linie += "&user=" + myconfig.hostary[0].user;

			linie += "&password=";

			linie += "&autologin="
					+ return_boolean(myconfig.hostary[0].enable_auto_login);

			// From here on the host fields are appended without null checks, so a null value
			// becomes the text "null" through string concatenation.
			linie += "&suser=" + myconfig.hostary[0].s_user;

			linie += "&spassword=" + myconfig.hostary[0].s_password;

			linie += "&termtype=" + myconfig.hostary[0].termtype;

			linie += "&enqtext=" + myconfig.hostary[0].enq_text;

			linie += "&8bit=" + return_boolean(myconfig.hostary[0].param_8bit);

			linie += "&ssh=" + return_boolean(myconfig.hostary[0].use_ssh);

			linie += "&crtocrlf="
					+ return_boolean(myconfig.hostary[0].cr_to_crlf);

			linie += "&localecho="
					+ return_boolean(myconfig.hostary[0].param_local_echo);

			linie += "&keepalive="
					+ return_boolean(myconfig.hostary[0].keepalive);

			linie += "&scrollspeed=" + myconfig.param_scroll_speed;

			linie += "&confirmexit="
					+ return_boolean(myconfig.param_confirmexit);

			linie += "&zxing=" + return_boolean(myconfig.param_zxing);

			linie += "&socketmobile=" + return_boolean(myconfig.param_socketmobile);

			linie += "&keybannerspeed=" + myconfig.param_banner_speed;

			linie += "&keybanner2=" + return_boolean(myconfig.param_key2);

			linie += "&lockscreen=" + return_boolean(myconfig.lockscreen);

			linie += "&colorbg=" + myconfig.param_color_bg;

			linie += "&colorborder=" + myconfig.param_color_border;

			linie += "&colorfg=" + myconfig.param_color_fg;

			linie += "&colorbold=" + myconfig.param_color_bold;

			linie += "&colorcursor=" + myconfig.param_color_cursor;

			linie += "&colorselect=" + myconfig.param_color_select;

			linie += "&colorbutton=" + myconfig.param_color_button;

			linie += "&fontsize=" + myconfig.param_fixed_font_size;

			linie += "&wifilock=" + return_boolean(myconfig.param_wifilock);

			linie += "&screenon=" + return_boolean(myconfig.param_screenon);

			linie += "&barcodeenter="
					+ return_boolean(myconfig.param_barcode_enter);

			linie += "&barcodetab=" + return_boolean(myconfig.param_barcode_tab);

			linie += "&fixedfont=" + return_boolean(myconfig.param_fixedfont);

			linie += "&portraitkeys="
					+ return_boolean(myconfig.param_portrait_keys);

			linie += "&fullheight=" + return_boolean(myconfig.param_pzoom);

			linie += "&bgrun=" + return_boolean(myconfig.param_backgroundrun);

			linie += "&telnetnego="
					+ return_boolean(myconfig.negotiate_display);

			linie += "&bell=" + return_boolean(myconfig.param_bell);

			linie += "&applicationmode="
					+ return_boolean(myconfig.param_application_mode);

			linie += "&showip=" + return_boolean(myconfig.param_show_ip);

			// Each array element is written with its index in the key, for example
			// "&knap_a_0=<value>".
			for (int i = 0; i < myconfig.knap_a.length; i++) {
				linie += "&knap_a_" + i + "=" + myconfig.knap_a[i];
			}

			for (int i = 0; i < myconfig.knap_b.length; i++) {
				linie += "&knap_b_" + i + "=" + myconfig.knap_b[i];
			}

			for (int i = 0; i < myconfig.menu_a.length; i++) {
				linie += "&menu_" + i + "=" + myconfig.menu_a[i];
			}

			// Only key_array slots 22 to 65 inclusive are exported, and only non-empty ones, so
			// the array must hold at least 66 entries.
			for (int i = 22; i <= 65; i++) {

				if (myconfig.key_array[i] != null
						&& myconfig.key_array[i].length() > 0)
					linie += "&keydata_" + i + "=" + myconfig.key_array[i];
			}

			// Percent-encodes every character except those listed; because '&', '=' and '%' are in
			// that list, the separators survive, and any existing percent sequences are kept as
			// written.
			linie = Uri.encode(linie, "@#&=*+-_.,:!?()/~'%");

			// ACTION_SEND with type message/rfc822 asks for mail apps; if none can handle it, the
			// catch shows a toast instead of failing.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Sample Telnet for Android configuration");
			intent.putExtra(Intent.EXTRA_TEXT, linie);

			try {
				startActivity(Intent.createChooser(intent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(),
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

			return;
		} // if ip

		// Reached only when the IP check fails, because the export path returns early.
		show_message("Please, first configure the telnet session, before using the export option");

	}

	void do_help() {

		Dialog dialog = new Dialog(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.helpdialog, null);
		dialog.setContentView(layout);

		dialog.setTitle("Help");
		dialog.setCancelable(true);

		WebView myweb = layout.findViewById(R.id.myweb);

		myweb.loadUrl("file:///android_asset/helpconfig.htm");

		dialog.show();

	}

	private void do_deleteall() {

		new AlertDialog.Builder(getActivity())
				.setTitle("Warning")
				.setMessage(
						"Do you really want to delete all elements in the list ?")
				.setNeutralButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The Yes button clears, saves, reloads and rebinds in that order,
								// so the list view matches the saved state; No only dismisses.
								myconfig.delete_all();
								myconfig.save_registry(getActivity());
								iplist = myconfig.load_iplist_advanced();

								iplistarray adapter = new iplistarray(
										getActivity(), iplist);

								listView = rootView
										.findViewById(R.id.ListView1);

								listView.setAdapter(adapter);

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	private void do_sort() {

		int antal = 0;
		int i;

		// Counts non-empty IPs; only the first antal slots are sorted, which assumes the filled
		// entries come first in the array.
		for (i = 0; i < myconfig.hostary.length; i++)
			if (myconfig.hostary[i].ip != null
					&& myconfig.hostary[i].ip.length() > 0)
				antal++;

		if (antal <= 1)
			return;

		boolean flag = true;

		// bubble sort, restarting from the top after each swap
		while (flag) {

			flag = false;
			i = 0;
			// The inner loop stops at the first swap, so the outer loop restarts from index 0;
			// sorting ends after a full pass with no swap.
			while (!flag && i < antal - 1) {

				boolean do_we_swap;

				do_we_swap = false;

				// both entries look like IP addresses: compare numerically
				if ((myconfig.hostary[i].ip.charAt(0) >= '0' && myconfig.hostary[i].ip
						.charAt(0) <= '9')
						&& (myconfig.hostary[i + 1].ip.charAt(0) >= '0' && myconfig.hostary[i + 1].ip
								.charAt(0) <= '9')) {

					// A name that starts with a digit but is not an address is compared as text.
					try {
						String parts1[] = myconfig.hostary[i].ip.split("\\.");

						long ip1 = 0;
						for (int i2 = 0; i2 < parts1.length; ++i2) {
							ip1 += (Integer.parseInt(parts1[i2]) % 256)
									* Math.pow(256, 3 - i2);
						}

						String parts2[] = myconfig.hostary[i + 1].ip.split("\\.");

						long ip2 = 0;
						for (int i2 = 0; i2 < parts2.length; ++i2) {
							ip2 += (Integer.parseInt(parts2[i2]) % 256)
									* Math.pow(256, 3 - i2);
						}

						if (ip1 > ip2)
							do_we_swap = true;
					} catch (NumberFormatException e) {
						do_we_swap = myconfig.hostary[i].ip
								.compareTo(myconfig.hostary[i + 1].ip) > 0;
					}

				}

				else {

					// Otherwise a plain case-sensitive String.compareTo is used; when only one
					// side starts with a digit, digits sort before letters by character code.
					if (myconfig.hostary[i].ip
							.compareTo(myconfig.hostary[i + 1].ip) > 0)
						do_we_swap = true;

				}

				// swap
				if (do_we_swap) {
					flag = true;

					myconfig.host_list h1 = myconfig.hostary[i + 1];
					myconfig.hostary[i + 1] = myconfig.hostary[i];
					myconfig.hostary[i] = h1;
				}

				i++;

			}
		} // flag

		// The new order is saved first, then the rows are rebuilt from the saved array.
		myconfig.save_registry(getActivity());
		iplist = myconfig.load_iplist_advanced();

		iplistarray adapter = new iplistarray(getActivity(), iplist);

		listView = rootView.findViewById(R.id.ListView1);

		listView.setAdapter(adapter);

	}

	private void do_add() {

		int count = 0;

		// The new entry is edited at index count, the slot just after the filled ones; a full
		// array gets a message instead.
		for (int i = 0; i < myconfig.hostary.length; i++) {

			if (myconfig.hostary[i].ip != null
					&& myconfig.hostary[i].ip.length() > 0)
				count++;

		}

		if (count >= myconfig.hostary.length) {
			show_messagebox("No space for more devices");

		} else {

			showconfigDialog(count);
		}

	}

	private void show_message(String message) {

		new AlertDialog.Builder(getActivity()).setTitle("Information")
				.setMessage(message)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	private void make_connection(int i) {
		// The chosen index is stored and saved before any checks, so it persists even when the
		// connection is refused below.
		myconfig.param_my_session = i;

		myconfig.save_registry(getActivity());

		// Needs a non-empty IP that is not the "New..." placeholder; otherwise only a message is
		// shown.
		if (myconfig.hostary[myconfig.param_my_session].ip.length() > 0
				&& !myconfig.hostary[myconfig.param_my_session].ip
						.startsWith("New...")) {

			// SSH requires a user name. A stored password is copied to myhusk_password and the
			// session starts; with no stored password, the user is prompted first.
			if (myconfig.hostary[myconfig.param_my_session].use_ssh) {

				if (myconfig.hostary[myconfig.param_my_session].user == null
						|| myconfig.hostary[myconfig.param_my_session].user
								.length() == 0) {

					show_message("SSH2 User id is missing. Required field in configuration: menu - configure.");

				} else // user is ok

				{

					if (myconfig.hostary[myconfig.param_my_session].password == null
							|| myconfig.hostary[myconfig.param_my_session].password
									.length() == 0) {

						get_password();

					} else {

						myconfig.myhusk_password = myconfig.hostary[myconfig.param_my_session].password;

						do_a_toast("Connecting with SSH2...");

						Intent myIntent = new Intent(getActivity(),
								MySessionActivity.class);

						startActivityForResult(myIntent, 0);

					} // else-else

				} // else
			} // (use_ssh2)

			else { // plain telnet

				do_a_toast("Connecting...");

				Intent myIntent = new Intent(getActivity(),
						MySessionActivity.class);
				startActivityForResult(myIntent, 0);

			}// else

		} else {

			show_message("An IP address has not been defined for this configuration. Use menu - configure.");

		}

	}

	private void get_password() {
		
		// Cleared first so that a cancelled prompt leaves no earlier password behind.
		myconfig.myhusk_password = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Use an EditText view to get user input.
		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
				| android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		builder.setView(input);

		builder.setTitle("SSH2 Password");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The input is trimmed; an empty entry still starts the session, with an empty
				// password.
				String value = input.getText().toString().trim();

				if (value != null)
				{

					myconfig.myhusk_password = value;

					do_a_toast("Connecting...");

					Intent myIntent = new Intent(getActivity(),
							MySessionActivity.class);
					startActivityForResult(myIntent, 0);
				}

			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();

	}

	/**
	 * Opens the edit dialog for row i; save_mother hands the dialog this fragment and the index
	 * after show is called.
	 */
	private void showconfigDialog(int i) {
		iplistDialogFragment configDialog = new iplistDialogFragment();
		configDialog.setCancelable(true);
		configDialog.setDialogTitle("Configure");
		configDialog.show(getFragmentManager(), "input dialog");
		configDialog.save_mother(this, i);
	}

	/**
	 * Rebuilds the list from myconfig in the same way as the other edit paths.
	 */
	public void onFinishInputDialog() {

		iplist = myconfig.load_iplist_advanced();

		iplistarray adapter = new iplistarray(getActivity(), iplist);

		listView = rootView.findViewById(R.id.ListView1);

		listView.setAdapter(adapter);

	}

	void show_messagebox(String s) {

		new AlertDialog.Builder(getActivity()).setTitle("Information")
				.setMessage(s)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Encodes flags as "1" or "0" for the export query string.
	 */
	String return_boolean(boolean b) {

		if (b) {
			return "1";
		} else {
			return "0";
		}

	}
	
	/**
	 * Moves the dragged host and shifts the hosts in between by one, using myconfig.tmphostary as
	 * the holder. For example, from=1, to=3 turns [A,B,C,D] into [A,C,D,B]; from=3, to=1 gives
	 * [A,D,B,C].
	 */
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {

		public void drop(int from, int to) {
			if (from == to)
				return;

			int step = from < to ? 1 : -1;

			myconfig.tmphostary = myconfig.hostary[from];

			for (int i = from; i != to; i += step) {
				myconfig.hostary[i] = myconfig.hostary[i + step];
			}

			myconfig.hostary[to] = myconfig.tmphostary;

			myconfig.save_registry(getActivity());

			iplist = myconfig.load_iplist_advanced();

			iplistarray adapter = new iplistarray(getActivity(), iplist);

			listView = rootView.findViewById(R.id.ListView1);
			listView.setAdapter(adapter);

		}

	};
	

}
