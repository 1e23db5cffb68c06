/*
 * Adapts a list of MovieInfo held by reference to loaded_list_item rows. Each row shows the file
 * name, a timestamp cut out of that name, and the file date formatted as yyyy-MM-dd HH:mm:ss.
 * Changes the caller makes to the list appear after notifyDataSetChanged.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import object.kaiputewificam.client.MovieInfo;
import object.kaiputewificam.client.R;

/**
 * The phone's recordings, shown as ListViewLoadedAdapter shows the play list: name, recording
 * time read from the name, and file date.
 */
public class RecordvideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MovieInfo> list;

	public RecordvideoAdapter(Context context, List<MovieInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the convertView passed in is not reused.
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		// In the parse below, a is the first '_' and b the last. The date is built from 4, 2 and
		// the remaining characters after a, and the time from 2, 2 and 2 characters after b. A
		// name too short for these ranges makes substring throw StringIndexOutOfBoundsException.
		String name = list.get(position).getDisplayName();
		((TextView) convertView.findViewById(R.id.file_name)).setText(name);
		// "x_YYYYMMDD_hhmmss.avi" gives "YYYY-MM-DD hh:mm:ss"
		int a = name.indexOf("_"), b = name.lastIndexOf("_");
		((TextView) convertView.findViewById(R.id.file_size)).setText(name.substring(a + 1, a + 5) + "-"
				+ name.substring(a + 5, a + 7) + "-" + name.substring(a + 7, b) + " " + name.substring(b + 1, b + 3)
				+ ":" + name.substring(b + 3, b + 5) + ":" + name.substring(b + 5, b + 7));
		((TextView) convertView.findViewById(R.id.file_load_time)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(list.get(position).getDate()));
		return convertView;
	}
}
