/*
 * Lets the user enter an SSID and a password twice, checks them, and passes them with the current
 * device id to NativeCaller.SetAPParam. onCreate fills the SSID box from the phone's current Wi-Fi
 * connection and adds counters that show each password box's length. onClick validates and sends,
 * and OnChanged can blank and lock the SSID or password boxes. The back button and back key both
 * start Setting again and finish this screen, because Setting finishes itself when it opens this
 * one.
 */
package object.p2pipcam.newactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.goscam.view.SweetAlertDialog;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import object.kaiputewificam.client.R;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

/**
 * 设备网络设置界面
 * 
 * 
 */
public class DeviceSetting extends Activity implements OnChangedListener,
		View.OnClickListener {
	final String TAG = this.getClass().getSimpleName();
	/**
	 * Device id copied from SystemValue.nowDID in onCreate, so it must be set before this screen
	 * opens; both native calls in onClick use it.
	 */
	private String did;
	/**
	 * Holds the SSID box's input type from just before OnChanged switched it to plain text.
	 */
	private int inType;
	private TextView tv_confire, tv_newPass;

	EditText etssid, etnewpassword, etcomfirepassword;

	Button confire;

	ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceset);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		back = (ImageButton) findViewById(R.id.info_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceSetting.this, Setting.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		etssid = (EditText) this.findViewById(R.id.set_ssid);
		etnewpassword = (EditText) this.findViewById(R.id.set_ssid_new);
		etcomfirepassword = (EditText) this
				.findViewById(R.id.set_ssid_new_confire);
		confire = (Button) this.findViewById(R.id.deviceset_confire);
		confire.setOnClickListener(this);
		tv_confire = (TextView) this
				.findViewById(R.id.tv_deviceset_password_comfire);
		tv_newPass = (TextView) this.findViewById(R.id.tv_deviceset_newPassword);
		did = SystemValue.nowDID;

		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiMgr.getWifiState();
		WifiInfo info = wifiMgr.getConnectionInfo();
		String wifiId = null;
		// getSSID wraps a name in double quotes when it decodes as UTF-8, so the quotes are
		// stripped one at a time: a quoted Home becomes Home" after the first step and Home after
		// the second. A name without quotes passes unchanged.
		if (info != null) {
			wifiId = info.getSSID();
			if (wifiId.indexOf("\"") == 0) {
				wifiId = wifiId.substring(1);
			}
			if (wifiId.lastIndexOf("\"") == wifiId.length() - 1) {
				wifiId = wifiId.substring(0, wifiId.length() - 1);
			}
		}
		// With no connection info the box is left empty rather than showing null.
		etssid.setText(wifiId == null ? "" : wifiId);
		etssid.setFocusableInTouchMode(true);
		etnewpassword.setFocusableInTouchMode(true);
		etcomfirepassword.setFocusableInTouchMode(true);

		etnewpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the live character count, for example 8 after typing pass1234, which
				// matches the 8-character minimum checked in onClick.
				tv_newPass.setText(s.length() + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etcomfirepassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_confire.setText(s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// The menu key is consumed with no action, because returning true skips the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(DeviceSetting.this, Setting.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Only the names ssid and password are acted on, and any other name does nothing.
		// Unchecking locks the box against touch focus, makes it plain text and empties it.
		// Checking restores touch focus but leaves the input type as it is.
		if (strName.equals("ssid")) {
			if (CheckState) {
				etssid.setFocusableInTouchMode(true);
			} else {
				inType = etssid.getInputType();
				etssid.setFocusableInTouchMode(false);
				etssid.setInputType(InputType.TYPE_CLASS_TEXT);
				etssid.clearFocus();
				etssid.setText(null);

			}

		}

		if (strName.equals("password")) {
			if (CheckState) {
				etnewpassword.setFocusableInTouchMode(true);
				etcomfirepassword.setFocusableInTouchMode(true);
			} else {
				etnewpassword.setFocusableInTouchMode(false);
				etcomfirepassword.setFocusableInTouchMode(false);
				etnewpassword.clearFocus();
				etcomfirepassword.clearFocus();
				etnewpassword.setInputType(InputType.TYPE_CLASS_TEXT);
				etcomfirepassword.setInputType(InputType.TYPE_CLASS_TEXT);
				etnewpassword.setText(null);
				etcomfirepassword.setText(null);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deviceset_confire:
			// Appending an empty string turns each Editable into a String. Trimming means "
			// pass1234 " is checked and sent as pass1234.
			String ssid = (etssid.getText() + "").trim();
			String newpassword = (etnewpassword.getText() + "").trim();
			String repassword = (etcomfirepassword.getText() + "").trim();
			// Checks run in order and stop at the first failure: empty field, then length, then
			// mismatch. For example, abc123 typed in both boxes fails the 8-character check before
			// the two boxes are compared.
			if ("".equals(ssid) || "".equals(newpassword)
					|| "".equals(repassword)) {
				Toast.makeText(DeviceSetting.this,
						getString(R.string.setting_error_empty),
						Toast.LENGTH_SHORT).show();
			} else if (newpassword.length() < 8) {
				Toast.makeText(DeviceSetting.this,
						getString(R.string.setting_password_length_error),
						Toast.LENGTH_SHORT).show();
			} else if (!newpassword.equals(repassword)) {
				Toast.makeText(DeviceSetting.this,
						getString(R.string.setting_error_not_equals),
						Toast.LENGTH_SHORT).show();
			} else {
				// A return of 1 counts as success and is followed by PPPPRebootDevice on the same
				// id. Any other value shows the failure dialog and makes no second call.
				int ret = NativeCaller.SetAPParam(did, ssid, newpassword);
				Log.d(TAG, "SetAPParam " + ret);
				if (ret == 1) {
					ret = NativeCaller.PPPPRebootDevice(did);
					Log.d(TAG, "SetAPParam " + ret);
					new SweetAlertDialog(this, 2).setTitleText(getString(R.string.setting_wifi_success))
							.show();
				} else {
					new SweetAlertDialog(this, 2).setTitleText(getString(R.string.setting_wifi_fail))
							.show();
				}
			}
			break;
		}
	}

}
