/*
 * Lists the application's play list, one row per entry, showing its display name, a recording time
 * parsed from that name, and the entry's date formatted as text. getCount and getView read the
 * play list from the application object on each call, so the rows follow the list's current
 * contents after notifyDataSetChanged.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import object.kaiputewificam.client.R;

/**
 * 
 * 播放列表适配器
 * 
 * 
 */
public class ListViewLoadedAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	
	private AppImpl application = null;
	
	private TextView textView_name = null;
	
	private TextView textView_size = null;
	
	private TextView textView_load_time = null;
	
	private ImageView imageView = null;
	
	private int position = 0;
	
	private ProgressBar progressBar = null;
	
	private ImageView imageView_play = null;
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("---ListViewLoadedAdapter---" + "handler", "yes");
			notifyDataSetChanged();
		}
		
	};
	
	private int count;
	
	public ListViewLoadedAdapter(Context context) {
		
		inflater = LayoutInflater.from(context);
		application = (AppImpl) context.getApplicationContext();
		count = application.getPlayList().size();
	}
	
	@Override
	public int getCount() {
		
		// Read live on every call rather than taken once, so the row count tracks additions and
		// removals in the shared play list.
		return this.application.getPlayList().size();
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
		
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's defaults; with a null parent, the root's XML layout params are not
		// applied.
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		
		imageView_play = (ImageView) convertView.findViewById(R.id.loaded_play_imageView2);
		
		progressBar = (ProgressBar) convertView.findViewById(R.id.loaded_progressBar1);
		
		textView_name = (TextView) convertView.findViewById(R.id.file_name);
		
		textView_size = (TextView) convertView.findViewById(R.id.file_size);
		
		textView_load_time = (TextView) convertView.findViewById(R.id.file_load_time);
		
		imageView = (ImageView) convertView.findViewById(R.id.loaded_imageView2);
		
		textView_name.setText(application.getPlayList().get(position).getDisplayName());
		
		// The recording time parsed from the display name goes into the size field; the name must
		// have the underscore layout getLuTime expects.
		textView_size.setText(getLuTime(application.getPlayList().get(position).getDisplayName()));
		
		textView_load_time.setText(getTime(application.getPlayList().get(position).getDate()));
		
		return convertView;
	}
	
	/**
	 * 格式化时间
	 * 
	 * @return
	 */
	private String getTime(Date date) {
		
		// A new formatter is built per call and uses the default locale and time zone, so the same
		// date can render differently on other devices.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return formatter.format(date);
	}
	
	/**
	 * 获取录像时间
	 * 
	 * @param name
	 * @return
	 */
	private String getLuTime(String name) {
		
		// Splits around the first and last underscore: four characters after the first give the
		// year, the next two the month, the rest up to the last underscore the day, then three
		// two-character pairs give hour, minute and second. For 'cam_11112233_445566.x' the first
		// '_' is at 3 and the last at 12, giving '1111-22-33 44:55:66'. A name with fewer than two
		// underscores, or under seven characters after the last, makes substring throw.
		String year = name.substring(name.indexOf("_") + 1, name.indexOf("_") + 5);
		String mouth = name.substring(name.indexOf("_") + 5, name.indexOf("_") + 7);
		String day = name.substring(name.indexOf("_") + 7, name.lastIndexOf("_"));
		String hour = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("_") + 3);
		String minute = name.substring(name.lastIndexOf("_") + 3, name.lastIndexOf("_") + 5);
		String second = name.substring(name.lastIndexOf("_") + 5, name.lastIndexOf("_") + 7);
		
		return year + "-" + mouth + "-" + day + " " + hour + ":" + minute + ":" + second;
	}
	
	/**
	 * 大小换算
	 * 
	 * @param size
	 * @return
	 */
	private String getSizeM(long size) {
		
		return (size / (1024 * 1024)) + "MB";
	}
	
}
