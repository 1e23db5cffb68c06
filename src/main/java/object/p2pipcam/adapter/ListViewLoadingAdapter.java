/*
 * Shows the application's download queue, one row per waiting entry, with the entry's text as the
 * name and a fixed waiting status. The list's first entry is never shown: getCount reports one
 * fewer than the list size and getView reads position + 1.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.zaldefen.app.AppImpl;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import object.kaiputewificam.client.R;

/**
 * 下载队列
 * 
 * 
 */
public class ListViewLoadingAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	
	private TextView textView_name = null;
	
	private TextView textView_statu = null;
	
	private AppImpl application = null;
	
	private List<String> loads = null;
	
	private Context context;
	
	public ListViewLoadingAdapter(Context context) {
		
		inflater = LayoutInflater.from(context);
		application = (AppImpl) context.getApplicationContext();
		loads = application.getListLoads();
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		
		return loads.size() - 1;
	}
	
	@Override
	public Object getItem(int position) {
		
		return position - 1;
	}
	
	@Override
	public long getItemId(int position) {
		
		return position - 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		convertView = inflater.inflate(R.layout.loading_list_item, null);
		
		textView_name = (TextView) convertView.findViewById(R.id.loading_name);
		
		textView_statu = (TextView) convertView.findViewById(R.id.loading_statu);
		
		// Row 0 maps to list entry 1; with three entries, rows 0 and 1 show entries 1 and 2.
		textView_name.setText(loads.get(position + 1));
		
		// Every row gets the same waiting label; no per-entry state is looked up.
		textView_statu.setText(context.getString(R.string.wait_download));
		
		return convertView;
	}
	
}
