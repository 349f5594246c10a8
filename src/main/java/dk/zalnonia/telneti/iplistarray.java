package dk.zalnonia.telneti;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of the host list: one text row per host.
 */
public class iplistarray extends ArrayAdapter<String> {

	public iplistarray(Context context, String[] values) {
		super(context, android.R.layout.simple_list_item_1, values);
	}
}
