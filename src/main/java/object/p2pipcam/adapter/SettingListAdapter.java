/*
 * An ArrayAdapter that shows each string of the given list, used as passed, in one
 * simple_list_item_1 text row.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per setting label.
 */
public class SettingListAdapter extends ArrayAdapter<String> {

	public SettingListAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
