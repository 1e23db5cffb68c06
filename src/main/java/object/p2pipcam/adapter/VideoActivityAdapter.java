/*
 * Shows a list of CameraParamsBean, shared with the caller, as videoactivity_item rows with a
 * thumbnail, the name and an info line. Two flags steer every row. mode picks a video count when
 * it is 1 and an online or offline text for any other value. over swaps the progress bar for the
 * thumbnail. The setters and changeCameraStatus only change state, so callers must call
 * notifyDataSetChanged to redraw the rows.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import object.kaiputewificam.client.R;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * Cameras with their thumbnails: in mode 1 (phone) each row counts its videos, in mode 2
 * (remote) it tells whether the camera is online.
 */
public class VideoActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<CameraParamsBean> cameras;
	/**
	 * Starts at 1, so rows show video counts until setMode changes it.
	 */
	private int mode = 1;
	private boolean over = false;

	public VideoActivityAdapter(Context context, ArrayList<CameraParamsBean> cameras) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cameras = cameras;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Loading is over: rows show their thumbnails instead of progress. */
	public void setOver(boolean over) {
		this.over = over;
	}

	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean camera : cameras) {
			// Every camera with a matching DID is updated, not just the first one. Each stored
			// camera needs a non-null DID, since equals is called on it.
			if (camera.getDid().equals(did)) {
				camera.setStatus(status);
			}
		}
	}

	@Override
	public int getCount() {
		return cameras == null ? 0 : cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.videoactivity_item, parent, false);
		}
		CameraParamsBean camera = cameras.get(position);
		ImageView bmp = (ImageView) convertView.findViewById(R.id.video_item_bmp);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.video_item_progress);
		bmp.setImageBitmap(camera.getBmp());
		bmp.setVisibility(over ? View.VISIBLE : View.GONE);
		progress.setVisibility(over ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.video_item_name)).setText(camera.getName());
		String info;
		if (mode == 1) {
			info = String.valueOf(camera.getSum());
		} else {
			// Only status 2 reads as online. Every other status, including the initial 0, shows
			// the not-online text.
			info = context.getString(camera.getStatus() == 2 ? R.string.pppp_status_online
					: R.string.device_not_on_line);
		}
		((TextView) convertView.findViewById(R.id.video_item_info)).setText(info);
		return convertView;
	}
}
