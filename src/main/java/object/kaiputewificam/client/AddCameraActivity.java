/*
 * Runs the screen where a camera is added or edited: the user enters or finds a device ID and
 * credentials, logs in to it, and can bind the phone to a chosen Wi-Fi network. Fields are filled
 * first from saved preferences and then, when the launching intent carries camera_option, from the
 * intent; a QR scan or a LAN search can also fill them. Pressing the login button stores the
 * credentials in the application object and starts the native connection on a worker thread.
 * BridgeService status callbacks pass through BSMsgNotifyData to PPPPMsgHandler, which updates the
 * UI and opens PlayActivity once the camera is online. Separately, MyWifiThread and the Wi-Fi
 * dialog post checks to updateListHandler, which reconnects to the bound network when needed and
 * watches for the switch.
 */
package object.kaiputewificam.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.zaldefen.app.AppImpl;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.system.WifiSetting;
import object.p2pipcam.zxingtwodimensioncode.CaptureActivity;

public class AddCameraActivity extends BaseActivity implements View.OnClickListener,
		BridgeService.AddCameraInterface, AdapterView.OnItemSelectedListener, BridgeService.IpcamClientInterface {
	/**
	 * Bundle keys shared by BSMsgNotifyData, which writes them, and PPPPMsgHandler, which reads
	 * them.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	private final int SNAPSHOT = 200;
	/**
	 * Delay in milliseconds before updateThread stops a LAN search and shows what it found.
	 */
	private static final int SEARCH_TIME = 3000;
	private PopupWindow popupWindow_about = null;
	private Spinner spinner = null;
	private EditText userEdit = null, pwdEdit = null, didEdit = null,
			editText = null;
	private TextView textView_top_show = null;;
	private Button done;
	private String strName = "";
	private String strUser = "";
	private String strPwd = "";
	private String strOldDID = "";
	/**
	 * 0xffff means the intent carried no camera_option extra; any other value makes the screen
	 * load the camera passed in the intent.
	 */
	private int option = 0xffff;
	private int CameraType = 1;
	private Button btnCheck, btnScanId, btnSearchCamera;
	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;
	/**
	 * pre holds the login fields under usr, pass and idd; pre_wifi holds the Wi-Fi binding under
	 * wifi_name, wifi_pass and wifi_id.
	 */
	private SharedPreferences pre, pre_wifi;
	private CheckBox checkBox = null;
	private WifiSetting wifiSetting = null;
	/**
	 * Backs the Wi-Fi spinner; WifiListTask puts a prompt at index 0 and a refresh entry at index
	 * 1, and Wifi_select indexes this list.
	 */
	private List<String> list_wifi_ssids = null;
	private MyWifiThread myWifiThread = null;
	/**
	 * Set in onResume and cleared in onStop; MyWifiThread loops only while it is true.
	 */
	private boolean visible = false;
	private WifiManager manager = null;
	/**
	 * Holds the result of the last enableNetwork call in connectToHotpot; while it is false, each
	 * Wi-Fi check tries to connect again.
	 */
	private boolean flag;
	/**
	 * False means the search button starts a new search; true means it reopens the last results. A
	 * search with no results resets it.
	 */
	private boolean isSearched;
	private AppImpl myApplication = null;
	private int Wifi_select = 0;
	private MyBroadCast receiver;
	private ProgressBar progressBar = null;
	private Intent intentbrod = null;
	private WifiInfo info = null;
	/**
	 * Loop guard of the watcher thread that updateListHandler starts after a network switch; the
	 * thread clears it once the switch is seen.
	 */
	boolean bthread = true;
	private String ip = null;
	private TextView textView_wifi_ssid = null, textView_wifi_state = null;
	private Dialog dialog2;
	/**
	 * t1 becomes 1 when an SSID is picked, so the next reconnect attempt first records the phone's
	 * current IP in ipCheck.
	 */
	private int t1 = 0, t2 = 0, t3 = 0;
	/**
	 * Both are replaced with the phone's IP and SSID from before a switch; the watcher thread
	 * compares against them to tell when the phone has moved.
	 */
	private String ipCheck = "0.1.1.1", ssidCheck = "obj";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_camera);
		pre = getSharedPreferences("sam.lee", Context.MODE_PRIVATE);
		pre_wifi = getSharedPreferences("kim.lee", Context.MODE_PRIVATE);
		// Restores the saved binding into the application object; with nothing saved both become
		// empty, so onResume starts no Wi-Fi thread.
		myApplication = (AppImpl) getApplicationContext();
		myApplication.setWifiSSID(pre_wifi.getString("wifi_name", ""));
		myApplication.setWifiPassWord(pre_wifi.getString("wifi_pass", ""));
		Intent in = getIntent();
		// With a camera_option extra, the old ID and credentials from the intent are kept so
		// InitParams can show them.
		option = in.getIntExtra("camera_option", 0xffff);
		if (option != 0xffff) {
			strName = in.getStringExtra("camera_name");
			strOldDID = in.getStringExtra("cameraid");
			strUser = in.getStringExtra("camera_user");
			strPwd = in.getStringExtra("camera_pwd");
		}
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.searching_tip));

		listAdapter = new SearchListAdapter(this);
		// findView fills the fields from preferences and InitParams runs after it, so intent
		// values win over saved ones when editing.
		findView();
		manager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		InitParams();
		initExitPopupWindow2();
		// Registers this screen for search results delivered through callBackSearchResultData.
		BridgeService.setAddCameraInterface(this);
		// Any broadcast with action "finish" closes this screen; the receiver is unregistered in
		// onDestroy.
		this.receiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		this.registerReceiver(this.receiver, filter);
		spinner.setOnItemSelectedListener(this);
		// One intent object is reused for every status broadcast sent from BSMsgNotifyData.
		intentbrod = new Intent("drop");
		if (myApplication.getWifiSSID() != null
				&& myApplication.getWifiSSID().equals(getInfoSSID())) {
			textView_wifi_state
					.setText(returnString(R.string.wifi_check_connection));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume creates a new thread; storing it in myWifiThread makes an older thread fail
		// its identity check and leave its loop.
		visible = true;
		if (myApplication.getWifiSSID() != null
				&& myApplication.getWifiSSID().length() != 0) {
			myWifiThread = new MyWifiThread();
			myWifiThread.start();
		}
	}

	private void InitParams() {
		// Runs after findView, so these intent values replace the ones loaded from preferences.
		if (option != 0xffff) {
			userEdit.setText(strUser);
			pwdEdit.setText(strPwd);
			didEdit.setText(strOldDID);
		}
		done.setOnClickListener(this);
		btnScanId.setOnClickListener(this);
		btnSearchCamera.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
	}

	/**
	 * Handles messages posted by BSMsgNotifyData; only type 0 (connection status) is acted on, and
	 * msgParam picks the text, the progress bar and the login button's tag.
	 */
	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			bd.getInt("timesam");
			int msgType = msg.what;
			String did = bd.getString(STR_DID);
			switch (msgType) {
			// Tag "sam" marks a connection in progress (params 0 and 1); "lee" marks a failed or
			// ended one, so the next press of the button logs in again. For example, param 8 shows
			// the user/password error, hides the progress bar, sets "lee" and then stops the link
			// below.
			case 0:
				int resid;
				switch (msgParam) {
				case 0:
					resid = R.string.pppp_status_connecting;
					progressBar.setVisibility(View.VISIBLE);
					done.setTag("sam");
					break;
				case 1:
					resid = R.string.pppp_status_initialing;
					progressBar.setVisibility(View.VISIBLE);
					done.setTag("sam");
					break;
				// Online: opens the live view and leaves the tag unchanged; param 4 and unknown
				// values are only displayed, with no StopPPPP call.
				case 2:
					resid = R.string.pppp_status_online;
					progressBar.setVisibility(View.GONE);
					Intent intent = new Intent(AddCameraActivity.this,
							PlayActivity.class);
					startActivity(intent);
					break;
				case 6:
					resid = R.string.device_not_on_line;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				case 3:
					resid = R.string.pppp_status_connect_failed;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				case 4:
					resid = R.string.pppp_status_disconnect;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				case 5:
					resid = R.string.pppp_status_invalid_id;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				case 7:
					resid = R.string.pppp_status_connect_timeout;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				case 8:
					resid = R.string.pppp_status_user_pass_errer;
					progressBar.setVisibility(View.GONE);
					done.setTag("lee");
					break;
				default:
					resid = R.string.pppp_status_unknown;
				}
				textView_top_show.setText(AddCameraActivity.this.getResources()
						.getString(resid));
				// stop the connection when it has failed
				switch (msgParam) {
				case 5:
				case 3:
				case 6:
				case 7:
				case 8:
					NativeCaller.StopPPPP(did);
				}
				break;
			}
		}
	};

	/**
	 * Clearing visible lets the Wi-Fi thread exit, and the native search is stopped so no results
	 * arrive while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		if (myWifiThread != null) {
			visible = false;
		}
		progressdlg.dismiss();
		NativeCaller.StopSearch();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending IP capture so no later check reads a stale request.
		t1 = 0;
		// Ends the watcher of a network switch that never completed.
		bthread = false;
		// Closes the Wi-Fi password dialog if it is still open, so it does not outlive the
		// activity window.
		if (dialog2 != null && dialog2.isShowing()) {
			dialog2.cancel();
		}
		this.unregisterReceiver(this.receiver);
		// Releases the native layer and then stops BridgeService, which delivered this screen's
		// callbacks.
		NativeCaller.Free();
		Intent intent = new Intent();
		intent.setClass(AddCameraActivity.this, BridgeService.class);
		stopService(intent);
		myApplication.delAplicationAll();
	}

	/**
	 * WifiInfo gives the IPv4 address with the first octet in the lowest byte, so bytes are read
	 * from low to high. Example: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF keeps each octet
	 * correct even when a negative int has been sign-extended.
	 */
	public static String int2ip(long ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	private void startSearch() {
		// Clearing first means the result dialog lists only devices found in this run.
		listAdapter.ClearAll();
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		new Thread(new SearchThread()).start();
		// After SEARCH_TIME, updateThread stops the native search and posts message 1, which shows
		// the results.
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	private void findView() {
		progressBar = (ProgressBar) this
				.findViewById(R.id.main_model_progressBar1);
		textView_top_show = (TextView) findViewById(R.id.login_textView1);
		textView_wifi_ssid = (TextView) findViewById(R.id.login_wifi_ssid);
		textView_wifi_state = (TextView) findViewById(R.id.login_wifi_state);
		done = (Button) findViewById(R.id.done);

		// "lee" is the idle state that onClick treats as ready to log in.
		done.setTag("lee");
		done.setText(returnString(R.string.came_login));
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		didEdit = (EditText) findViewById(R.id.editDID);
		btnScanId = (Button) findViewById(R.id.scanID);
		btnCheck = (Button) findViewById(R.id.btn_check);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// Checked by default, so credentials are saved on login and on back unless the user
		// unticks it.
		checkBox.setChecked(true);
		btnSearchCamera = (Button) findViewById(R.id.btn_searchCamera);
		spinner = (Spinner) findViewById(R.id.bingding_wifi_spinner1);
		spinner.setPrompt(returnString(R.string.wifi_choose));
		dbg.d("spinner_selection", pre_wifi.getInt("wifi_id", 0) + "");
		textView_wifi_ssid.setText(myApplication.getWifiSSID());
		// Saved values come from earlier saveSetting calls; the user name falls back to the admin
		// string resource.
		userEdit.setText(pre.getString("usr", getString(R.string.admin)));
		pwdEdit.setText(pre.getString("pass", ""));
		didEdit.setText(pre.getString("idd", ""));
		wifiSetting = new WifiSetting(this);
		// Fills the Wi-Fi spinner off the main thread, because scanning for SSIDs can take time.
		WifiListTask wifiListTask = new WifiListTask();
		wifiListTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			// The tag works as a two-state toggle: "lee" saves if asked, logs in and switches to
			// "sam"; a press while "sam" only shows a toast and switches back, so the press after
			// that logs in again.
			if (done.getTag().equals("lee")) {
				if (checkBox != null) {
					if (checkBox.isChecked()) {
						saveSetting();
					}
				}
				dbg.d(didEdit.getText().toString());
				done();
				done.setTag("sam");
				break;
			}
			if (done.getTag().equals("sam")) {
				showToast(R.string.conneting_later);
				done.setTag("lee");
			}
			break;
		case R.id.scanID:
			progressdlg.setMessage(getResources().getString(
					R.string.add_twodimensioncode));
			// Shows a wait message while the QR capture screen opens; the scanned text comes back
			// in onActivityResult.
			progressdlg.show();
			Intent intent = new Intent(AddCameraActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_searchCamera:
			searchCamera();
			break;
		case R.id.btn_check:
			popupWindow_about.showAtLocation(done, Gravity.CENTER, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Values are trimmed before saving; commit writes synchronously, so they are stored before
	 * finish() in onKeyDown.
	 */
	private void saveSetting() {
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("pass", pwdEdit.getText().toString().trim());
		editor.putString("usr", userEdit.getText().toString().trim());
		editor.putString("idd", didEdit.getText().toString().trim());
		editor.commit();
	}

	private void hiddenInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void searchCamera() {
		// The first press searches; later presses reopen the previous results, with a refresh
		// button that searches again.
		if (isSearched == false) {
			isSearched = true;
			startSearch();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources()
					.getString(R.string.add_search_result));
			dialog.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							startSearch();
						}
					});
			dialog.setNegativeButton(
					getResources().getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int position) {
							// Picking a found device fills its ID and resets the user to "admin"
							// with an empty password.
							Map<String, Object> mapItem = listAdapter
									.getItemContent(position);
							if (null != mapItem) {
								String strDID = (String) mapItem.get("cameraid");
								String strUser = "admin";
								String strPwd = "";
								userEdit.setText(strUser);
								pwdEdit.setText(strPwd);
								didEdit.setText(strDID);
							}
						}
					});
			dialog.show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the fields when the box is ticked and then finishes; every key returns false,
		// so it is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (checkBox != null) {
				if (checkBox.isChecked()) {
					saveSetting();
				}
			}
			finish();
		}
		return false;
	}

	private void done() {
		Intent in = new Intent();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		String strDID = didEdit.getText().toString();
		// The ID is checked before the user name; an empty password is accepted.
		if (strDID.length() == 0) {
			showToast(R.string.input_camera_id);
		} else if (strUser.length() == 0) {
			showToast(R.string.input_camera_user);
		} else {
			// A screen opened without camera_option is treated as option 1 when the intent extras
			// are built.
			if (option == 0xffff) {
				option = 1;
			}
			in.putExtra("camera_option", option);
			if (option != 0xffff) {
				in.putExtra("camera_old_id", strOldDID);
			}
			in.putExtra("cameraid", strDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", strPwd);
			in.putExtra("camera_type", CameraType);
			progressBar.setVisibility(View.VISIBLE);
			// StartCameraPPPP later reads the device values back from the application object
			// rather than from the fields.
			myApplication.setDeviceName(strUser);
			myApplication.setDeviceId(strDID);
			SystemValue.nowDID = strDID;
			myApplication.setDevicePass(strPwd);
			// Registers for status callbacks before the connection starts, so early statuses reach
			// BSMsgNotifyData.
			BridgeService.setIpcamClientInterface(this);
			// The native layer is initialised on the main thread before StartPPPP runs on a worker
			// thread.
			NativeCaller.Init();
			new Thread(new StartPPPPThread()).start();
		}
	}

	/**
	 * Reads device values from the application object that done() filled; StartPPPPThread swallows
	 * any exception from this call.
	 */
	private void StartCameraPPPP() {
		NativeCaller.StartPPPP(myApplication.getDeviceId_2(),
				myApplication.getDeviceName(), myApplication.getDevicePass());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result, whatever its request code, puts the returned "result" string into
		// the ID field; a cancelled scan leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			didEdit.setText(scanResult);
		}
	}

	/**
	 * Runs once for each device the native search reports; only MAC, name and ID go into the list,
	 * and the type, IP and port are dropped.
	 */
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		if (!listAdapter.AddCamera(strMac, strName, strDeviceID)) {
		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are the prompt and refresh entries that WifiListTask prepends, so real
		// SSIDs start at position 2. Picking position 1 rescans and rebuilds the list.
		if (position != 0 && position != 1) {
			t1 = 1;
			if (t1 == 1) {
				// Records the SSID the phone is on before switching; a null or empty SSID becomes
				// "obj1", so the watcher thread's ssidCheck.equals never sees null.
				ssidCheck = getInfoSSID();
				if (ssidCheck == null || ssidCheck.equals("")) {
					ssidCheck = "obj1";
				}
			}
			createDialog(position);
		} else if (position == 1) {
			dbg.d("\ufffd\ufffd\ufffd\ufffd\u70fd\ufffd\ufffd\u3086\ufffdspinner\ufffd\ufffd\ufffd\ufffd\u70fd\ufffd\ufffd\u3086\ufffd\u8930\ufffd\ufffd\u951f\ufffd");
			WifiListTask wifiListTask = new WifiListTask();
			wifiListTask.execute();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Opens a password dialog for the SSID at position; its OK button saves the binding and
	 * triggers an immediate Wi-Fi check. The window is four sixths of the screen wide and a third
	 * as tall, so a 1080 by 1920 screen gives 720 by 640, at 80 percent opacity.
	 */
	private void createDialog(int position) {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		Wifi_select = position;
		dialog2 = new Dialog(AddCameraActivity.this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.sale_order_poup);

		Button button = (Button) dialog2.findViewById(R.id.dialog_button_ok);
		editText = (EditText) dialog2.findViewById(R.id.wifi_pass_editText1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing flag makes the check posted below try connectToHotpot instead of
				// trusting the previous result.
				flag = false;
				myApplication
						.setWifiSSID(list_wifi_ssids.get(Wifi_select));
				dbg.d("SystemValue.WifiSSID ",
						list_wifi_ssids.get(Wifi_select));
				SharedPreferences.Editor editor = pre_wifi.edit();
				myApplication.setWifiPassWord(editText.getText()
						.toString().trim());
				editor.putString("wifi_pass", editText.getText().toString()
						.trim());
				editor.putString("wifi_name",
						list_wifi_ssids.get(Wifi_select));
				editor.putInt("wifi_id", Wifi_select);
				editor.commit();
				textView_wifi_ssid.setText(myApplication.getWifiSSID());
				textView_wifi_state.setText(returnString(R.string.wifi_check_ing_connecting));
				if (WifiSetting.isWiFiActive(AddCameraActivity.this)) {
					// Only the first binding starts a thread; later bindings rely on the immediate
					// check posted below.
					if (myWifiThread == null) {
						textView_wifi_ssid.setText(myApplication.getWifiSSID());
						flag = false;
						myWifiThread = new MyWifiThread();
						myWifiThread.start();
					}
					if (flag) {
						showToast(R.string.bingding_wifi_sucess);
					}
				} else {
					// With Wi-Fi off, the spinner goes back to the prompt entry, which
					// onItemSelected ignores.
					spinner.setSelection(0);
				}
				// Runs a Wi-Fi check now rather than waiting for the thread's next 30-second tick.
				updateListHandler.sendEmptyMessage(100000);
				dialog2.cancel();
			}
		});
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = width * 4 / 6;
		lp.height = height / 3;
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		dialog2.show();

	}

	public String getInfoSSID() {
		info = manager.getConnectionInfo();
		String ssid = info.getSSID();
		// WifiInfo quotes a UTF-8 name; the saved names have no quotes.
		return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	/**
	 * Returns the raw address in WifiInfo's byte order; int2ip turns it into dotted form.
	 */
	public int getInfoIp() {
		info = manager.getConnectionInfo();
		int ip = info.getIpAddress();
		return ip;
	}

	/**
	 * Adds a WPA network for the bound SSID and password and enables it with disableOthers set to
	 * true. flag records only whether the enable request was accepted, not whether the phone has
	 * connected; a failed addNetwork returns -1, which enableNetwork rejects.
	 */
	public void connectToHotpot() {
		WifiConfiguration wifiConfig = setWifiParams(
				myApplication.getWifiSSID(),
				myApplication.getWifiPassWord());
		int wcgID = manager.addNetwork(wifiConfig);
		flag = manager.enableNetwork(wcgID, true);
	}

	/**
	 * Builds the popup the check button shows; its two buttons open the card-video and phone-video
	 * screens with tag 1 and then close the popup.
	 */
	public void initExitPopupWindow2() {
		View popv = LayoutInflater.from(this).inflate(R.layout.popup, null);
		Button button_load = (Button) popv.findViewById(R.id.add_check_load);
		Button button_phone = (Button) popv.findViewById(R.id.add_check_phone);
		popupWindow_about = new PopupWindow(popv, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow_about.setAnimationStyle(R.style.AnimationPreview);
		// A focusable popup with a background and outside touch allowed closes when the user taps
		// outside it; the touch interceptor also dismisses it on ACTION_OUTSIDE.
		popupWindow_about.setFocusable(true);
		popupWindow_about.setOutsideTouchable(true);
		popupWindow_about.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		button_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent(AddCameraActivity.this,
						LoadTfVideoActivity.class);
				intent2.putExtra("tag", 1);
				startActivity(intent2);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				popupWindow_about.dismiss();
			}
		});
		button_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(AddCameraActivity.this,
						RecordVideoActivity.class);
				intent2.putExtra("tag", 1);
				startActivity(intent2);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				popupWindow_about.dismiss();
			}
		});

		popupWindow_about
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupWindow_about.dismiss();
					}
				});

		popupWindow_about.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_about.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * WifiConfiguration expects ASCII SSIDs and passphrases wrapped in double quotes. The config
	 * allows TKIP and CCMP, WPA-PSK key management and the RSN protocol; hiddenSSID makes the
	 * phone probe for the network even when it is not broadcast.
	 */
	public WifiConfiguration setWifiParams(String ssid, String Password) {
		WifiConfiguration apConfig = new WifiConfiguration();
		apConfig.SSID = "\"" + ssid + "\"";
		apConfig.preSharedKey = "\"" + Password + "\"";
		apConfig.hiddenSSID = true;
		apConfig.status = WifiConfiguration.Status.ENABLED;
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		apConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		return apConfig;
	}

	/**
	 * Finishes this screen on any intent matching the "finish" filter registered in onCreate.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AddCameraActivity.this.finish();
			dbg.d("AddCameraActivity.this.finish()");
		}
	}

	/**
	 * Posts the same Wi-Fi check message that MyWifiThread sends.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			updateListHandler.sendEmptyMessage(100000);
		}
	}

	/**
	 * A check is posted every 30000 ms while visible stays true. Clearing visible in onStop ends
	 * the loop only after the current sleep, which can take up to 30 s; a thread that onResume has
	 * replaced ends the same way.
	 */
	class MyWifiThread extends Thread {
		public void run() {
			while (visible && myWifiThread == this) {
				super.run();
				updateListHandler.sendEmptyMessage(100000);
				try {
					sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posted by startSearch: stops the native search, closes the progress dialog and asks the
	 * handler to show the results.
	 */
	private Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			NativeCaller.StopSearch();
			progressdlg.dismiss();
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};
	/**
	 * Two kinds of message reach it: 100000 is a Wi-Fi check from the thread, the dialog or the
	 * timer task, and 1 shows the search results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100000) {
				dbg.d("\ufffd\ufffd\ufffd\ufffd\u70fd\ufffd\ufffd\u3086\ufffd\u5bf0\ufffd\ufffd\ufffd\u3086\ufffd", "timer");
				List<String> list = wifiSetting.getScanSSIDResult();
				// The checks run in order and later ones overwrite the status text: bound SSID not
				// seen in the scan, then phone already on it, then a reconnect attempt when it is
				// not.
				if (list.contains(myApplication.getWifiSSID()) == false) {
					textView_wifi_state
							.setText(returnString(R.string.wifi_check_out));
				}
				if (myApplication.getWifiSSID() != null
						&& myApplication.getWifiSSID().equals(getInfoSSID())) {
					textView_wifi_state
							.setText(returnString(R.string.wifi_check_connection));
				}
				if (myApplication.getWifiSSID() != null
						&& list != null
						&& !myApplication.getWifiSSID().equals(getInfoSSID())) {
					if (!flag) {
						// After a new SSID is picked, the phone's IP from before the switch is
						// captured once; clearing t1 keeps that baseline across later retries.
						if (t1 == 1) {
							ip = int2ip(getInfoIp());
							ipCheck = ip;
							t1 = 0;
						}
						connectToHotpot();
						if (flag == false) {
							textView_wifi_state
									.setText(returnString(R.string.wifi_check_errer));
						}
						dbg.d(flag + "wifi");
						if (flag == true) {
							textView_wifi_state
									.setText(returnString(R.string.wifi_check_ing_connecting));
							bthread = true;
							new Thread() {
								public void run() {
									while (bthread) {
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										ip = int2ip(getInfoIp());
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (!ipCheck.equals(ip)
												&& !ssidCheck.equals(myApplication
														.getWifiSSID())) {
											if (!ip.equals("0.0.0.0")) {
												bthread = false;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														textView_wifi_state
																.setText(returnString(R.string.wifi_check_connection));
													}
												});
											}
										} else {
											if (ipCheck.equals(ip)
													&& ssidCheck
															.equals(myApplication
																	.getWifiSSID())
													&& !ip.equals("0.0.0.0")) {
												bthread = false;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														textView_wifi_state
																.setText(returnString(R.string.wifi_check_connection));
													}
												});
											}
										}
									}
									// Logs the values the loop stopped on; onDestroy clearing
									// bthread also ends the loop here.
									dbg.e("ipCheck==" + ipCheck + "ip==" + ip
											+ "/nssidCheck==" + ssidCheck
											+ "wifissid=="
											+ myApplication.getWifiSSID());
								};
							}.start();
						} else {
							textView_wifi_state
									.setText(returnString(R.string.wifi_check_errer));
						}
					}
					dbg.d(flag + "");
				}
			} else if (msg.what == 1) {
				// Refreshes the adapter with whatever callBackSearchResultData added during the
				// search window.
				listAdapter.notifyDataSetChanged();
				if (listAdapter.getCount() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							AddCameraActivity.this);
					dialog.setTitle(getResources().getString(
							R.string.add_search_result));
					dialog.setPositiveButton(
							getResources().getString(R.string.refresh),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startSearch();
								}
							});
					dialog.setNegativeButton(
							getResources().getString(R.string.str_cancel), null);
					dialog.setAdapter(listAdapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int position) {
									Map<String, Object> mapItem = listAdapter
											.getItemContent(position);
									if (null != mapItem) {
										String strDID = (String) mapItem
												.get("cameraid");
										String strUser = "admin";
										String strPwd = "";
										userEdit.setText(strUser);
										pwdEdit.setText(strPwd);
										didEdit.setText(strDID);
									}
								}
							});
					dialog.show();
				} else {
					Toast.makeText(
							AddCameraActivity.this,
							getResources().getString(R.string.add_search_no),
							Toast.LENGTH_LONG).show();
					// An empty search resets isSearched, so the next press searches again instead
					// of reopening an empty list.
					isSearched = false;
				}
			}
		}
	};

	class StartPPPPThread implements Runnable {
		/**
		 * Exceptions from the native start are ignored; the outcome reaches the UI only as status
		 * messages through BSMsgNotifyData.
		 */
		public void run() {
			try {
				StartCameraPPPP();
			} catch (Exception e) {

			}
		}
	}

	// 搜索网络中设备
	private class SearchThread implements Runnable {
		@Override
		public void run() {
			dbg.d("startSearch");
			NativeCaller.StartSearch();
		}
	}

	class WifiListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// An empty list keeps list_wifi_ssids non-null while the scan runs in the background.
			list_wifi_ssids = new ArrayList<String>();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			list_wifi_ssids = wifiSetting.getScanSSIDResult();
			// The prompt and refresh entries are inserted at 0 and 1 after the scan, so scanned
			// SSIDs start at index 2, which is what onItemSelected and createDialog expect.
			list_wifi_ssids.add(0, getResources().getString(R.string.bingding_wifi));
			list_wifi_ssids.add(1, getResources().getString(R.string.shuxin_wifi));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (list_wifi_ssids != null) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						AddCameraActivity.this,
						android.R.layout.simple_spinner_item, list_wifi_ssids);
				arrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Setting a new adapter can reselect position 0, which onItemSelected ignores.
				spinner.setAdapter(arrayAdapter);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	/**
	 * Copies type, param and DID into a message so PPPPMsgHandler processes the status on the
	 * thread that owns it. Status messages (type 0) are also broadcast as action "drop", with the
	 * param in the "ifdrop" extra.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
		if (type == 0) {
			intentbrod.putExtra("ifdrop", param);
			sendBroadcast(intentbrod);
		}
	}
}
