/*
 * Keeps app-wide state shared between screens and starts and binds BridgeService when the app
 * starts. When the class loads, it loads two native libraries; if that fails, Mp4Box is switched
 * off. The application object holds device name, password, id, Wi-Fi SSID and password, a list of
 * camera beans, playback names, date-part lists, and a load queue with its position and status
 * counters. Getters hand out the live lists themselves, so callers change this shared state
 * directly. Only the playList and queue adders and the counter setters are synchronized on the
 * application instance.
 */
package android.zaldefen.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.zaldefen.media.Mp4Box;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import object.kaiputewificam.client.BridgeService;
import object.kaiputewificam.client.MovieInfo;
import object.kaiputewificam.client.dbg;
import object.p2pipcam.bean.CameraParamsBean;

public class AppImpl extends Application {

	/**
	 * Static weak reference to the bound BridgeService. It is null until the first connection and
	 * is cleared on disconnect, so get() then returns null and does not keep the service object
	 * reachable.
	 */
	private static WeakReference<BridgeService> mBsRef;
	static {
		// UnsatisfiedLinkError is caught as well, because a failed native load throws an Error,
		// not an Exception. If the first library fails, the second is never tried.
		try {
			System.loadLibrary("zaldefen-p2ptools");
			System.loadLibrary("shix_zhao");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			dbg.e(e);
			// Turns off every Mp4Box native call: its write methods then return -1 and release
			// does nothing. This runs when a library is missing or cannot be loaded.
			Mp4Box.support = false;
		}
	}
	private final static ServiceConnection BridgeServiceConnnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mBsRef != null) {
				mBsRef.clear();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (mBsRef != null) {
				mBsRef.clear();
			}
			// The cast holds only for a binder that is a BridgeService.ControllerBinder; any other
			// binder throws ClassCastException here.
			BridgeService.ControllerBinder cb = (BridgeService.ControllerBinder) service;
			mBsRef = new WeakReference<BridgeService>(cb.getBridgeService());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// 启动BridgeService 服务
		Intent service = new Intent();
		service.setClass(this, BridgeService.class);
		// Starting the service before binding keeps it running after the binding ends.
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		startService(service);
		bindService(service, BridgeServiceConnnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Empties the queue, lists and counters and nulls device name, password, id and SSID.
	 * WifiPassWord and loadingname keep their values.
	 */
	public void delAplicationAll() {
		loads.clear();

		position_load = 0;
		statu_load = 0;
		position_creat_file = 0;
		playList.clear();
		arrayList.clear();
		listPlayNames.clear();
		list_year.clear();
		list_mouth.clear();
		list_day.clear();
		list_hour.clear();
		list_minute.clear();

		loadStatu = 0;
		deviceName = null;
		devicePass = null;
		deviceId = null;
		WifiSSID = null;
	}

	private ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();
	private List<String> listPlayNames = new ArrayList<String>();
	private String deviceName = null;
	private String devicePass = null;
	private String deviceId = null;
	private String WifiSSID = null;
	private String WifiPassWord = null;
	private String loadingname = null;

	private int loadStatu = 0;

	private List<String> list_year = new ArrayList<String>();
	private List<String> list_mouth = new ArrayList<String>();
	private List<String> list_day = new ArrayList<String>();
	private List<String> list_hour = new ArrayList<String>();
	private List<String> list_minute = new ArrayList<String>();

	/**
	 * delLoads removes by index through List.remove(int), so an id outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	private List<String> loads = new ArrayList<String>();
	private int position_load = 0;
	private int statu_load = 0;
	private int position_creat_file = 0;
	private List<MovieInfo> playList = new ArrayList<MovieInfo>();

	public List<MovieInfo> getPlayList() {
		return playList;
	};

	public synchronized void addPlayList(MovieInfo item) {
		playList.add(item);
	}

	public synchronized void AddPositionLoad() {
		position_load++;
	}

	public List<String> getListLoads() {
		return loads;
	};

	public synchronized void addLoads(String item) {
		loads.add(item);
	}

	public synchronized void delLoads(int id) {
		loads.remove(id);
	}

	public int getPositionLoad() {
		return position_load;
	}

	public synchronized void setPositionLoad(int position_load) {
		this.position_load = position_load;
	}

	public int getStatuLoad() {
		return statu_load;
	}

	public synchronized void setStatuLoad(int statu_load) {
		this.statu_load = statu_load;
	}

	public int getPositionCreatFile() {
		return position_creat_file;
	}

	public synchronized void setPositionCreatFile(int position_creat_file) {
		this.position_creat_file = position_creat_file;
	}

	public void delArrayList() {
		arrayList.clear();
	}

	public void delListPlayName() {
		listPlayNames.clear();
	}

	public void delDeviceName() {
		this.deviceName = null;
	}

	public void delDevicePass() {
		this.devicePass = null;
	}

	public void delDeviceId() {
		this.deviceId = null;
	}

	public void delWifiSSID() {
		this.WifiSSID = null;
	}

	public void delWifiPassWord() {
		this.WifiPassWord = null;
	}

	public void delLoadingname() {
		this.loadingname = null;
	}

	public void delLoadStatu() {
		this.loadStatu = 0;
	}

	public ArrayList<CameraParamsBean> getArrayList() {
		return arrayList;
	}

	/**
	 * Appends one bean and replaces nothing, so repeated calls grow the list until delArrayList or
	 * delAplicationAll empties it.
	 */
	public void setArrayList(CameraParamsBean arrayList) {
		this.arrayList.add(arrayList);
	}

	public List<String> getListPlayNames() {
		return listPlayNames;
	}

	public void setListPlayNames(String listPlayNames) {
		this.listPlayNames.add(listPlayNames);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String cameraName) {
		this.deviceName = cameraName;
	}

	public String getDevicePass() {
		return devicePass;
	}

	public void setDevicePass(String cameraPass) {
		this.devicePass = cameraPass;
	}

	public String getDeviceId_2() {

		return deviceId;
	}

	public void setDeviceId(String cameraId) {
		this.deviceId = cameraId;
	}

	public String getWifiSSID() {
		return WifiSSID;
	}

	public void setWifiSSID(String wifiSSID) {
		WifiSSID = wifiSSID;
	}

	public String getWifiPassWord() {
		return WifiPassWord;
	}

	public void setWifiPassWord(String wifiPassWord) {
		WifiPassWord = wifiPassWord;
	}

	public String getLoadingname() {
		return loadingname;
	}

	public void setLoadingname(String loadingname) {
		this.loadingname = loadingname;
	}

	public int getLoadStatu() {
		return loadStatu;
	}

	public void setLoadStatu(int loadStatu) {
		this.loadStatu = loadStatu;
	}

	public List<String> getList_year() {
		return list_year;
	}

	public void addList_year(String list_year) {
		this.list_year.add(list_year);
	}

	public List<String> getList_mouth() {
		return list_mouth;
	}

	public void addList_mouth(String list_mouth) {
		this.list_mouth.add(list_mouth);
	}

	public List<String> getList_day() {
		return list_day;
	}

	public void addList_day(String list_day) {
		this.list_day.add(list_day);
	}

	public List<String> getList_hour() {
		return list_hour;
	}

	public void addList_hour(String list_hour) {
		this.list_hour.add(list_hour);
	}

	public List<String> getList_minute() {
		return list_minute;
	}

	public void addList_minute(String list_minute) {
		this.list_minute.add(list_minute);
	}

	/**
	 * Walks a directory tree and adds each .avi file, matched case-insensitively, to playList and
	 * its name to listPlayNames. listFiles is called only for the filter's side effects, and its
	 * returned array is dropped.
	 */
	private void getVideoFile(File dirDateName) {

		dirDateName.listFiles(new FileFilter() {// 建立索引文件

			@Override
			public boolean accept(File file) {
				String fileName = file.getName();
				// lastIndexOf picks the final extension, so "clip.2.AVI" gives ".AVI" and is
				// accepted, while "notes.txt" is skipped.
				int dot = fileName.lastIndexOf(".");
				if (dot != -1) {
					String ext = fileName.substring(dot);
					if (ext.equalsIgnoreCase(".avi")) {
						MovieInfo item = new MovieInfo();

						item.setDisplayName(file.getName());
						item.setPath(file.getAbsolutePath());

						item.setDate(new Date(file.lastModified()));
						item.setSize(file.length());

						addPlayList(item);
						getListPlayNames().add(file.getName());// --索引播放文件记录名称
						return true;
					}
				} else if (file.isDirectory())// --文件存在并且是目录
				{
					// Only entries with no dot in their name reach the directory check, so a
					// folder "day1" is descended but "rec.old" is not.
					getVideoFile(file);
				}
				return false;
			}
		});

		Log.d("snh", "getVideoFile ");
	}
}
