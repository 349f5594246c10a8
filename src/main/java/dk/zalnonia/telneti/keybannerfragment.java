/*
 * Lists the key-banner entries from myconfig.get_knap_a_list as checkable rows, where a leading
 * "x" marks a checked key. Tapping a row flips its flag through myconfig.change_knap_a and saves;
 * dragging reorders myconfig.knap_a; the menu offers help and reset. After a reset or a drag,
 * load_list_again rebuilds the DataModel list and adapter from myconfig, so myconfig stays the
 * source of truth. The Back key replaces this fragment with Settingsfragment.
 */
package dk.zalnonia.telneti;

import android.app.Dialog;
import android.app.Fragment;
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

public class keybannerfragment extends Fragment {

	private static final boolean DEBUG = false;

	private View rootView;
	ListView listView;
	private TouchInterceptor mList;
	private String[] knaplist = null;

	private CustomAdapter adapter;
	ArrayList<DataModel> dataModels;

	void load_list_again()
	{

		// Reads the entries again because a drag or reset has changed them; listView must already
		// exist, so this only works after onCreateView.
		knaplist = myconfig.get_knap_a_list();
		
		dataModels = new ArrayList<>();
		
		// a leading "x" marks a checked key
		for (int i = 0; i < knaplist.length; i++) {
			// For example, "xF1" becomes label "F1" checked, and "F2" stays "F2" unchecked.
			if (knaplist[i].startsWith("x"))
				dataModels.add(new DataModel(knaplist[i].substring(1), true));
			else
				dataModels.add(new DataModel(knaplist[i], false));
		}
		
		adapter = new CustomAdapter(dataModels, getActivity());
		listView.setAdapter(adapter);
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

		rootView = inflater.inflate(R.layout.iplist_fragment, container, false);

		dataModels = new ArrayList<>();
		
		for (int i = 0; i < knaplist.length; i++) {
			// Null entries are skipped and get no row.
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
		
		adapter = new CustomAdapter(dataModels, getActivity());
		
		listView = rootView.findViewById(R.id.ListView1);
		listView.setAdapter(adapter);


		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DataModel dataModel = dataModels.get(position);
				dataModel.checked = !dataModel.checked;
				adapter.notifyDataSetChanged();

				// The row position is passed as the key index to myconfig, then saved at once.
				myconfig.change_knap_a(position, dataModel.checked);
				myconfig.save_registry(getActivity());

			}

		});

		
		// The cast assumes ListView1 in this layout is a TouchInterceptor, which supplies the drag
		// callbacks.
		mList = (TouchInterceptor) listView;
		mList.setDropListener(mDropListener);
		registerForContextMenu(mList);

		
		// Focus is taken so that the key listener below receives the Back key.
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();

		listView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {

						// Back on key-down swaps in the settings screen and returns true to
						// consume the event; other keys and key-up events return false.
						getFragmentManager().beginTransaction()
								.replace(R.id.connect_detail_container, new Settingsfragment())
								.commit();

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

		switch (item.getItemId()) {
		case R.id.help_item: {

			do_help();
			return true;
		}

		case R.id.reset_item: {

			// Resets the keys, saves, then rebuilds the rows so the view matches the stored list.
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

		WebView myweb = layout.findViewById(R.id.myweb);

		myweb.loadUrl("file:///android_asset/helpbannerkeys.htm");

		dialog.show();

	}

	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
			if (from == to)
				return;

			int step = from < to ? 1 : -1;

			// The same rotation as a drag in the host list, applied to the key strings; from=0,
			// to=2 turns [a,b,c] into [b,c,a].
			String moved = myconfig.knap_a[from];

			for (int i = from; i != to; i += step) {
				myconfig.knap_a[i] = myconfig.knap_a[i + step];
			}

			myconfig.knap_a[to] = moved;
			
			// The scroll position is saved before load_list_again installs a new adapter and
			// restored with setSelection afterwards, so the list does not jump back to the top.
			int firstVisible = listView.getFirstVisiblePosition();
			
			myconfig.save_registry(getActivity());
			load_list_again();

			listView.setSelection(firstVisible);

			
		}

	};

}
