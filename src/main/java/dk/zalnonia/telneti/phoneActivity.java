package dk.zalnonia.telneti;

import android.os.Bundle;
import android.view.View;

/**
 * The single-pane form: the screen of the menu entry "item_id" alone.
 */
public class phoneActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.connect_list).setVisibility(View.GONE);
		onItemSelected(getIntent().getStringExtra(iplistfragment.ARG_ITEM_ID));
	}
}
