/*
 * Binds each DataModel to a row_item view by setting its name text and its check box from the
 * model's fields. Settingsfragment supplies the list, flips checked on a tap and then calls
 * notifyDataSetChanged.
 */
package dk.zalnonia.telneti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a name and a check box that shows DataModel.checked; the row itself takes the tap.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

	public CustomAdapter(ArrayList<DataModel> data, Context context) {
		super(context, R.layout.row_item, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, but the text and the check box are set again on every
		// call, so nothing from the row's previous item stays visible.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item, parent, false);
		DataModel dataModel = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(dataModel.name);
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(dataModel.checked);
		return convertView;
	}
}
