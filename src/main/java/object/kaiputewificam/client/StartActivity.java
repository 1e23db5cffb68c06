/*
 * Splash screen that prepares shared state and then hands over to PlayActivity. onCreate fills the
 * application's date and time pick lists, starts BridgeService and registers itself as its
 * callback, then starts two threads. One collects the .avi files under the external-storage folder
 * into the application's play list; the other initializes the native P2P layer and then posts to
 * mHandler, which opens PlayActivity and finishes this screen. The switch waits for native init
 * but not for the file scan.
 */
package object.kaiputewificam.client;

import android.content.Intent;
import android.zaldefen.app.AppImpl;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;

public class StartActivity extends BaseActivity implements
		BridgeService.IpcamClientInterface {
	private static final String LOG_TAG = "StartActivity";
	private AppImpl application = null;

	/**
	 * Runs on the main thread; any message, whatever its content, starts PlayActivity and finishes
	 * the splash so it is left off the back stack.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Intent in = new Intent(StartActivity.this, PlayActivity.class);
			startActivity(in);
			StartActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "StartActivity onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		application = (AppImpl) getApplicationContext();
		fillTimeLists();

		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		startService(intent);

		// Registered right after the service is started; the callbacks below only log or ignore
		// what arrives.
		BridgeService.setIpcamClientInterface(this);

		new Thread() {
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(),
				 	"wificam/video_load");
				// Creates the folder on first launch so the scan below always has a directory to
				// list.
				if (!file.exists()) // 如果文件夹不存在
				{
					file.mkdirs(); // 创建文件夹
				}
				getVideoFile(file);
			}
		}.start();
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					NativeCaller.PPPPInitial("SVTDEHAYLOSQTBHYPAARPCPFLKLQSTPNPDTAEIHUPLASEEPIPKAOSUPESXLXPHLUSQLVLSPALNLTLRLKLOLMLP-$$");
					NativeCaller.PPPPNetworkDetect();
					// Waits 2 seconds between network detection and Init, so the splash shows for
					// at least that long.
					Thread.sleep(2000);
					NativeCaller.Init();

					// If any native call or the sleep throws, this message is never sent and the
					// splash stays open.
					Message msg = new Message();
					mHandler.sendMessage(msg);

				} catch (Exception ex) {

				}
			}
		}).start();
	}

	/**
	 * Fills the time-filter lists: years 2012 to this year, months 01-12, days 01-31, hours 00-23
	 * and minutes 00-59, each of fixed width.
	 */
	private void fillTimeLists() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 2012; i <= thisYear; i++) {
			application.addList_year(String.valueOf(i));
		}
		for (int i = 1; i <= 12; i++) {
			application.addList_mouth(String.format("%02d", i));
		}
		for (int i = 1; i <= 31; i++) {
			application.addList_day(String.format("%02d", i));
		}
		for (int i = 0; i < 24; i++) {
			application.addList_hour(String.format("%02d", i));
		}
		for (int i = 0; i < 60; i++) {
			application.addList_minute(String.format("%02d", i));
		}
	}

	/**
	 * Walks the folder through listFiles with a filter that does all the work as a side effect;
	 * the returned array is not used. Each file whose extension is .avi, compared without case, is
	 * added to the application's play list as a MovieInfo and its name to the name list. Only
	 * entries with no dot in their name are checked for being folders and scanned recursively, so
	 * "a/b.avi" in a subfolder "a" is found, but a folder named "x.y" is not entered.
	 */
	private void getVideoFile(final File file) {
		file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				String tmp = file.getName();
				int i = tmp.lastIndexOf(".");
				if (i != -1) {
					tmp = tmp.substring(i);
					if (tmp.equalsIgnoreCase(".avi")) {
						MovieInfo info = new MovieInfo();
						info.setDisplayName(file.getName());
						info.setPath(file.getAbsolutePath());
						info.setDate(new Date(file.lastModified()));
						info.setSize(file.length());
						application.addPlayList(info);
						application.getListPlayNames().add(file.getName());
						return true;
					}
				} else {
					if (file.isDirectory()) {
						getVideoFile(file);
					}
				}
				return false;
			}
		});

		Log.d("snh", "getVideoFile ");
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// Only logs; notifications are not acted on by this screen.
		Log.d("snh", "BSMsgNotifyData type:" + type + " param:" + param);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		// Logs the three user names only, not the passwords passed in.
		Log.d("snh", "callBackUserParams did:" + did + " user1:" + user1
				+ " user2:" + user2 + " user3:" + user3);
	}

}
