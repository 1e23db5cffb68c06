/*
 * Lists the saved cameras with a thumbnail and a video count each, and opens local or remote
 * recordings for the tapped one. onCreate sizes thumbnails from the screen, loads cameras from the
 * database into the static arrayList and binds the adapter to it. Each onResume, unless returning
 * from a screen opened here, starts a worker that counts each camera's recorded files, deletes
 * rows whose file is gone and decodes the first remaining file into a thumbnail, reporting through
 * handler. A broadcast receiver keeps the list in step with camera status and with cameras being
 * added, edited or deleted.
 */
package object.kaiputewificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import object.p2pipcam.adapter.VideoActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

public class VideoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button bntPhone, bntRemote;
	private ListView listView;
	private VideoActivityAdapter mAdapter;
	private int wh;// 图片的大小为宽高

	/**
	 * Static, so it is shared by every instance; onDestroy clears it and sets it to null.
	 */
	private static ArrayList<CameraParamsBean> arrayList;

	/**
	 * Opened and closed around each use: initCamera and the worker each do their own open and
	 * close.
	 */
	private DatabaseUtil dbUtil;
	// 用来标注是否回到该页面
	private boolean isTab = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictureactivity);
		int phoneWidth = getWindowManager().getDefaultDisplay().getWidth();
		int phoneHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Uses the shorter screen side, so a 1080x1920 screen gives 1080 in either orientation and
		// wh becomes 216.
		int realWidth = phoneWidth > phoneHeight ? phoneHeight : phoneWidth;
		// 图片的大小是屏幕较短边的1/5
		wh = realWidth / 5;
		findView();
		setListener();
		dbUtil = new DatabaseUtil(this);
		arrayList = new ArrayList<CameraParamsBean>();
		initCamera();
		mAdapter = new VideoActivityAdapter(this, arrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// Message 3, one second after creation, makes the handler send a broadcast with action
		// "other".
		handler.sendEmptyMessageDelayed(3, 1000);
		// 注册广播接口
		broadcast = new MyStatusBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("camera_status_change");
		filter.addAction("del_add_modify_camera");
		// From API 33 the receiver is registered as not exported; older versions use the plain
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcast, filter);
		}
	}

	/**
	 * Reads every camera row; column 1 must hold the name and column 2 the ID. User, password and
	 * status stay unset here.
	 */
	private void initCamera() {
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CameraParamsBean cameraParams = new CameraParamsBean();
				String cameraName = cursor.getString(1);
				String strDID = cursor.getString(2);
				cameraParams.setName(cameraName);
				cameraParams.setDid(strDID);
				arrayList.add(cameraParams);
			}
			cursor.close();
		}
		dbUtil.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A false isTab means this is the return from a screen opened by onItemClick, so the
		// reload is skipped once and the flag is reset for the next resume.
		if (isTab) {
			Log.d("tag", "isTab==true");
			initBmpAndSum();
		} else {
			Log.d("tag", "isTab==false");
			isTab = true;
		}
	}

	/**
	 * Tells the worker whether the current camera's thumbnail is still to be made; set again for
	 * every camera.
	 */
	private boolean isFirst = true;

	private void initBmpAndSum() {
		// The worker walks a copy: onDestroy and the receiver change the list on the main thread.
		final ArrayList<CameraParamsBean> cameras = new ArrayList<CameraParamsBean>(arrayList);
		new Thread() {
			public void run() {
				// Locks on the activity so workers started by repeated resumes run one after
				// another instead of using dbUtil and isFirst at the same time.
				synchronized (VideoActivity.this) {
					String strDID = null;
					dbUtil.open();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					for (int i = 0; i < cameras.size(); i++) {
						CameraParamsBean cpb = cameras.get(i);
						strDID = cpb.getDid();
						Cursor pCursor = dbUtil.queryAllVideo(strDID);
						// Starts at the row count and drops by one per missing file, so 5 rows
						// with 2 missing files give a count of 3.
						int sum = pCursor.getCount();
						Bitmap bpm = null;
						isFirst = true;
						while (pCursor.moveToNext()) {
							String name = pCursor.getString(pCursor
									.getColumnIndex("filepath"));
							File f = new File(name);
							// A row whose file no longer exists is deleted from the database and
							// skipped, so it is neither counted nor used for the thumbnail.
							if (f == null || !f.exists()) {
								sum--;
								boolean b = dbUtil.deleteVideoOrPicture(strDID,
										name, "video");
								Log.d("tag", "delResult:" + b);
								continue;
							}
							// Only the first existing file of a camera is read for the thumbnail;
							// later files are only counted.
							if (isFirst) {
								isFirst = false;
								FileInputStream inputStream = null;
								try {
									inputStream = new FileInputStream(f);

									// The first 4 bytes, read as a little-endian int by byteToInt,
									// give the record type that picks one of the layouts below;
									// any other type leaves bpm null.
									byte[] b = new byte[4];
									inputStream.read(b);
									int type = byteToInt(b);
									byte[] typeByte;
									byte[] timeByte;
									byte[] lengthByte;
									int length;
									int width;
									int height;
									byte[] frameDate;
									byte[] byImg;
									int[] wAndh = new int[2];
									int size;
									byte[] byBuff;
									switch (type) {
									// Type 1: three 4-byte fields (length, frame type, time), then
									// length bytes of H.264 data that the native decoder turns
									// into a frame whose width and height it writes into wAndh.
									case 1:
										lengthByte = new byte[4];
										typeByte = new byte[4];
										timeByte = new byte[4];
										inputStream.read(lengthByte);
										inputStream.read(typeByte);
										inputStream.read(timeByte);
										length = byteToInt(lengthByte);
										frameDate = new byte[length];
										inputStream.read(frameDate);
										size = 1382400;
										byImg = new byte[size];
										wAndh = new int[2];
										// A positive return means a frame was decoded; otherwise
										// bpm stays null and this camera gets no thumbnail.
										if (NativeCaller.DecodeH264Frame(
												frameDate, 1, byImg, length,
												wAndh) > 0) {
											width = wAndh[0];
											height = wAndh[1];
											Log.d("tag", "width:" + width
													+ " height:" + height);
											// RGB_565 takes 2 bytes per pixel, so a 640x480 frame
											// needs 614400 bytes.
											int rgbSize = width * height * 2;
											byBuff = new byte[rgbSize];
											NativeCaller.YUV4202RGB565(byImg,
													byBuff, width, height);
											ByteBuffer buffer = ByteBuffer
													.wrap(byBuff);
											bpm = Bitmap.createBitmap(width,
													height, Bitmap.Config.RGB_565);
											bpm.copyPixelsFromBuffer(buffer);
											/* 放大缩小图片 */
											Matrix matrix = new Matrix();
											// Each side is scaled to wh on its own, so the
											// thumbnail is always wh by wh; a 640x480 frame with
											// wh 216 gets factors 0.3375 and 0.45.
											float scaleWidth = ((float) wh)
													/ bpm.getWidth();
											float scaleHeight = ((float) wh)
													/ bpm.getHeight();
											matrix.postScale(scaleWidth,
													scaleHeight);
											bpm = Bitmap.createBitmap(bpm, 0, 0,
													bpm.getWidth(), bpm.getHeight(),
													matrix, true);
										}
										break;
									// Type 2: a 4-byte length and a 4-byte time, then length bytes
									// of an encoded image for BitmapFactory; a null result leaves
									// no thumbnail.
									case 2:
										lengthByte = new byte[4];
										byte[] byTime = new byte[4];
										inputStream.read(lengthByte);
										inputStream.read(byTime);
										length = byteToInt(lengthByte);
										frameDate = new byte[length];

										inputStream.read(frameDate);
										bpm = BitmapFactory.decodeByteArray(
												frameDate, 0, frameDate.length);
										if (bpm != null) {
											/* 放大缩小图片 */
											Matrix matrix = new Matrix();
											float scaleWidth = ((float) wh)
													/ bpm.getWidth();
											float scaleHeight = ((float) wh)
													/ bpm.getHeight();
											matrix.postScale(scaleWidth,
													scaleHeight);
											bpm = Bitmap.createBitmap(bpm, 0, 0,
													bpm.getWidth(), bpm.getHeight(),
													matrix, true);
										}
										break;
									}
								} catch (Exception exception) {
									// 什么也不做
								} finally {
									if (inputStream != null) {
										try {
											inputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

							}

						}
						pCursor.close();

						// The copy holds the same bean objects as arrayList, so these values reach
						// the adapter; message 1 then redraws the list once per camera.
						cpb.setBmp(bpm);
						cpb.setSum(sum);
						handler.sendEmptyMessage(1);
					}
					// Sent once after every camera is done, so the adapter is marked finished only
					// at the end.
					handler.sendEmptyMessage(2);
					dbUtil.close();
				}
			}
		}.start();
	}

	private void setListener() {
		bntPhone.setOnClickListener(this);
		bntRemote.setOnClickListener(this);
	}

	private void findView() {
		bntPhone = (Button) findViewById(R.id.picture_phone);
		bntRemote = (Button) findViewById(R.id.picture_remote);
		listView = (ListView) findViewById(R.id.piclistview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_phone:
			bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
			bntRemote.setBackgroundResource(R.drawable.checkright_normal);
			// Mode 1 lists local recordings and mode 2 remote ones; onItemClick reads the mode
			// back to choose which screen to open.
			mAdapter.setMode(1);
			break;
		case R.id.picture_remote:
			bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
			bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
			mAdapter.setMode(2);
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cleared before any screen opens so that the next onResume skips the thumbnail reload.
		isTab = false;
		// The adapter was built on this same list, so the row position indexes it directly.
		CameraParamsBean cpb = arrayList.get(position);
		String strDID = cpb.getDid();
		String strName = cpb.getName();
		String strPwd = cpb.getPwd();
		String strUser = cpb.getUser();
		int status = cpb.getStatus();
		int mode = mAdapter.getMode();
		// Any mode other than 1 or 2 opens nothing.
		switch (mode) {
		case 1:
			Intent intentpic = new Intent(this, LocalVideoListActivity.class);
			intentpic.putExtra("camera_name", strName);
			intentpic.putExtra("cameraid", strDID);
			startActivity(intentpic);
			break;
		case 2:
			// 2 表示摄像头在线
			if (status == 2) {
				Intent intentVid = new Intent(this, PlayBackTFActivity.class);
				intentVid.putExtra("camera_name", strName);
				intentVid.putExtra("cameraid", strDID);
				intentVid.putExtra("camera_pwd", strPwd);
				intentVid.putExtra("camera_user", strUser);
				startActivity(intentVid);
			} else {
				// No screen opens, so the next return reloads as usual.
				isTab = true;
				showToast(R.string.remote_video_offline);
			}
			break;
		}

	}

	private MyStatusBroadCast broadcast;
	/*
	 * 创建Handler
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread: 1 only redraws; 2 marks the adapter finished and falls through
		// to default to redraw as well; 3 sends the "other" broadcast without redrawing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mAdapter.setOver(true);
			default:
				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				Intent intent = new Intent("other");
				sendBroadcast(intent);
				break;

			}
		};
	};

	/**
	 * Reads the first 4 bytes as a little-endian int: {0x10, 0x27, 0, 0} gives 0x2710, which is
	 * 10000. The 0xFF mask stops sign extension, so a byte of -1 counts as 255.
	 */
	public static int byteToInt(byte[] b) {
		int s0 = b[0] & 0xFF;
		int s1 = b[1] & 0xFF;
		int s2 = b[2] & 0xFF;
		int s3 = b[3] & 0xFF;
		s3 <<= 24;
		s2 <<= 16;
		s1 <<= 8;
		return s0 | s1 | s2 | s3;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After unregistering, onReceive no longer runs, so it cannot touch the list cleared
		// below.
		unregisterReceiver(broadcast);
		if (arrayList != null) {
			arrayList.clear();
			arrayList = null;
		}
	}

	/*
	 * 接收摄像头状态改变以及摄像头添加、修改、删除的广播
	 */
	private class MyStatusBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("camera_status_change".equals(action)) {
				String did = intent.getStringExtra("cameraid");
				// A missing "pppp_status" extra passes -1 to the adapter.
				int status = intent.getIntExtra("pppp_status", -1);
				mAdapter.changeCameraStatus(did, status);
				mAdapter.notifyDataSetChanged();
				Log.d("tag", "camera_status_change");

			}
			if ("del_add_modify_camera".equals(action)) {
				int mode = intent.getIntExtra("type", 0);
				String cameraDid = intent.getStringExtra("cameraid");

				// 1 添加，2 修改，4 删除
				switch (mode) {
				// A new camera is appended with no status, thumbnail or count; the thumbnail and
				// count come only with the next onResume reload.
				case 1:
					String cameraName = intent.getStringExtra("name");
					CameraParamsBean cph = new CameraParamsBean();
					cph.setDid(cameraDid);
					cph.setName(cameraName);
					arrayList.add(cph);
					break;
				case 2:
					String olddid = intent.getStringExtra("olddid");
					String cameraName2 = intent.getStringExtra("name");
					// Only the first entry with the old ID gets the new ID and name; if none
					// matches, nothing changes.
					for (int i = 0, size = arrayList.size(); i < size; i++) {
						CameraParamsBean cpb = arrayList.get(i);
						if (olddid.equals(cpb.getDid())) {
							cpb.setDid(cameraDid);
							cpb.setName(cameraName2);
							break;
						}
					}
					break;
				case 4:
					// Removes only the first entry with this ID; the break right after the remove
					// keeps the loop from going on with the old size.
					for (int i = 0, size = arrayList.size(); i < size; i++) {
						CameraParamsBean cpb = arrayList.get(i);
						if (cameraDid.equals(cpb.getDid())) {
							arrayList.remove(i);
							break;
						}
					}
					break;
				}
				// Redraws after every mode, including unknown ones that changed nothing.
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
