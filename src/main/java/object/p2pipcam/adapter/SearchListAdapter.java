/*
 * Holds the cameras found by a LAN search as maps keyed camera_name and cameraid, and shows each
 * as a two-line row. A DID is listed at most once. The methods that touch the list are
 * synchronized on the adapter, so adding, clearing and reading are serialized.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras a LAN search found, each listed once with its name and DID.
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private final List<Map<String, Object>> cameras = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public synchronized void ClearAll() {
		cameras.clear();
	}

	/**
	 * Adds a found camera; false when that DID is listed already.
	 */
	public synchronized boolean AddCamera(String mac, String name, String did) {
		// Linear scan, so each add costs time in proportion to the list size. A repeated DID
		// leaves the existing entry as it was, including its name.
		for (Map<String, Object> camera : cameras) {
			if (did.equals(camera.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> camera = new HashMap<String, Object>();
		camera.put("camera_name", name);
		camera.put("cameraid", did);
		cameras.add(camera);
		return true;
	}

	public synchronized Map<String, Object> getItemContent(int position) {
		// A position at or past the end gives null instead of throwing; a negative position still
		// throws from List.get.
		return position < cameras.size() ? cameras.get(position) : null;
	}

	@Override
	public synchronized int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_2 provides text1 for the name and text2 for the DID. A recycled row
			// is reused as is.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Map<String, Object> camera = getItemContent(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) camera.get("camera_name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText((String) camera.get("cameraid"));
		return convertView;
	}
}
