package dk.zalnonia.telneti;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lets the user tick and reorder the entries of myconfig.knap_a. Each change is saved to the
 * registry at once.
 */
public class keybannerfragment extends Fragment {

	private static final boolean DEBUG = false;

	private View rootView;
	ListView l2;
	private TouchInterceptor mList;
	private String[] knaplist = null;

	private CustomAdapter adapter2;
	ArrayList<DataModel> dataModels;

	/**
	 * Rereads knap_a after it has changed and replaces the adapter. Unlike onCreateView, it does
	 * not skip null entries.
	 */
	void load_list_again()
	{

		knaplist = myconfig.get_knap_a_list();
		
		dataModels = new ArrayList<>();
		
		// a leading "x" marks a checked key
		for (int i = 0; i < knaplist.length; i++) {
			if (knaplist[i].startsWith("x"))
				dataModels.add(new DataModel(knaplist[i].substring(1), true));
			else
				dataModels.add(new DataModel(knaplist[i], false));
		}
		
		adapter2 = new CustomAdapter(dataModels, getActivity());
		l2.setAdapter(adapter2);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.keybanner_menu, menu);

	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public keybannerfragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
        
		knaplist = myconfig.get_knap_a_list();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the host list layout; its ListView1 must be a TouchInterceptor for the cast
		// below.
		rootView = inflater.inflate(R.layout.iplist_fragment, container, false);

		dataModels = new ArrayList<>();
		
		// Null entries are skipped, so list positions match knap_a indices only when none is null.
		// The click handler relies on that match.
		for (int i = 0; i < knaplist.length; i++) {
			if (knaplist[i] != null)
			{
				
				if (knaplist[i].startsWith("x"))
				{
					
					dataModels.add(new DataModel(knaplist[i].substring(1), true));
					
				}
				else
				{
					
					dataModels.add(new DataModel(knaplist[i], false));
					
				}
				
			}
			
		}
		
		adapter2 = new CustomAdapter(dataModels, getActivity());
		
		l2 = (ListView) rootView.findViewById(R.id.ListView1);
		l2.setAdapter(adapter2);


		l2.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DataModel dataModel = dataModels.get(position);
				// The model is flipped and redrawn first. The same state is then written through
				// change_knap_a by list position and saved.
				dataModel.checked = !dataModel.checked;
				adapter2.notifyDataSetChanged();

				myconfig.change_knap_a(position, dataModel.checked);
				myconfig.save_registry(getActivity());

			}

		});

		
		mList = (TouchInterceptor) l2;
		mList.setDropListener(mDropListener);
		registerForContextMenu(mList);

		
		// The list must hold focus for its key listener to receive the Back key.
		l2.setFocusableInTouchMode(true);
		l2.requestFocus();

		l2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

				// Back on key down swaps in Settingsfragment and returns true to consume the key.
				// Other keys return false for default handling.
				if (arg2.getAction() == KeyEvent.ACTION_DOWN) {

					if (arg1 == KeyEvent.KEYCODE_BACK) {

						FragmentManager fm;
						FragmentTransaction transaction;

						fm = getFragmentManager();
						transaction = fm.beginTransaction();

						Settingsfragment connfrag = new Settingsfragment();
						transaction.replace(R.id.connect_detail_container,
								connfrag);
						transaction.commit();

						return true;

					}

				}

				return false;
			}

		});

		return rootView;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case R.id.help_item: {

			do_help();
			return true;
		}

		case R.id.reset_item: {

			// Reset, save, then reload, so the list shows the stored defaults.
			myconfig.reset_knaps_a();
			myconfig.save_registry(getActivity());
			load_list_again();

			return true;
		}

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	void do_help() {

		Dialog dialog = new Dialog(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.helpdialog, null);
		dialog.setContentView(layout);

		dialog.setTitle("Help");
		dialog.setCancelable(true);

		WebView myweb = (WebView) layout.findViewById(R.id.myweb);

		myweb.loadUrl("file:///android_asset/helpbannerkeys.htm");

		dialog.show();

	}

	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		// Same shift as in the host list: the entry at 'from' lands at 'to', and the entries
		// between move one step toward 'from'.
		public void drop(int from, int to) {
			if (from == to)
				return;

			int step = from < to ? 1 : -1;

			String s1 = myconfig.knap_a[from];

			for (int i = from; i != to; i += step) {
				myconfig.knap_a[i] = myconfig.knap_a[i + step];
			}

			myconfig.knap_a[to] = s1;
			
			// Setting a new adapter scrolls to the top, so the first visible row is noted here and
			// restored after the reload.
			int ligeherposition = l2.getFirstVisiblePosition();
			
			myconfig.save_registry(getActivity());
			load_list_again();

			l2.setSelection(ligeherposition);

			
		}

	};

}
