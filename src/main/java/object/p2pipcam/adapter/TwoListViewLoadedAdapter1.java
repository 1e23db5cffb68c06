/*
 * Lists entries of a caller-supplied string list, showing each entry unchanged as the title and a
 * date-time string parsed from it in the size field. Each getView inflates a fresh row from
 * loaded_list_item, hides its loaded_linear section and fills only the name and size fields.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.zaldefen.app.AppImpl;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import object.kaiputewificam.client.R;

public class TwoListViewLoadedAdapter1 extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	
	private AppImpl application = null;
	
	private TextView textView_name = null;
	
	private TextView textView_size = null;
	
	private TextView textView_load_time = null;
	
	private LinearLayout layout = null;
	
	private ImageView imageView = null;
	
	private int position = 0;
	
	private ProgressBar progressBar = null;
	
	private ImageView imageView_play = null;
	
	private List<String> liste = null;
	
	private String name = null;
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("---ListViewLoadedAdapter---" + "handler", "yes");
			notifyDataSetChanged();
		}
		
	};
	
	private int count;
	
	public TwoListViewLoadedAdapter1(Context context, List<String> liste) {
		
		inflater = LayoutInflater.from(context);
		application = (AppImpl) context.getApplicationContext();
		count = liste.size();
		this.liste = liste;
	}
	
	@Override
	public int getCount() {
		
		// Counts the held list on each call, so the caller's later changes to that list show after
		// notifyDataSetChanged.
		return liste.size();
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
		
		this.position = position;
		
		this.name = liste.get(position);
		
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		
		imageView_play = (ImageView) convertView.findViewById(R.id.loaded_play_imageView2);
		
		progressBar = (ProgressBar) convertView.findViewById(R.id.loaded_progressBar1);
		
		layout = (LinearLayout) convertView.findViewById(R.id.loaded_linear);
		
		textView_name = (TextView) convertView.findViewById(R.id.file_name);
		
		textView_size = (TextView) convertView.findViewById(R.id.file_size);
		
		textView_load_time = (TextView) convertView.findViewById(R.id.file_load_time);
		
		imageView = (ImageView) convertView.findViewById(R.id.loaded_imageView2);
		
		// Hidden on every row, since each row is freshly inflated and starts with the layout's
		// default visibility.
		layout.setVisibility(LinearLayout.GONE);
		
		textView_name.setText(name);
		
		// The whole entry is parsed, so it must follow the underscore layout getLuTime expects, or
		// substring throws.
		textView_size.setText(getLuTime(liste.get(position)));
		
		return convertView;
	}
	
	/**
	 * 获取录像时间
	 * 
	 * @param name
	 * @return
	 */
	private String getLuTime(String name) {
		
		// The year is four characters after the first underscore, the month the next two, and the
		// day everything up to the last underscore; hour, minute and second are the three
		// two-character pairs after it. For 'cam_11112233_445566', indexes 3 and 12 give
		// '1111-22-33 44:55:66'.
		String year = name.substring(name.indexOf("_") + 1, name.indexOf("_") + 5);
		String mouth = name.substring(name.indexOf("_") + 5, name.indexOf("_") + 7);
		String day = name.substring(name.indexOf("_") + 7, name.lastIndexOf("_"));
		String hour = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("_") + 3);
		String minute = name.substring(name.lastIndexOf("_") + 3, name.lastIndexOf("_") + 5);
		String second = name.substring(name.lastIndexOf("_") + 5, name.lastIndexOf("_") + 7);
		
		return year + "-" + mouth + "-" + day + " " + hour + ":" + minute + ":" + second;
	}
	
}
