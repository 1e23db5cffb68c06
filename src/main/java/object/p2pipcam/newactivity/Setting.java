/*
 * Settings menu with rows that lead to DeviceSetting and SystemInfo. Opening either one finishes
 * this screen, so returning depends on that screen starting Setting again, as DeviceSetting's back
 * handling does. The back button and back key only finish, with the push-left animation.
 */
package object.p2pipcam.newactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import object.kaiputewificam.client.R;

/**
 * 设置界面
 * 
 * 
 */
public class Setting extends Activity implements View.OnClickListener {
	ImageButton back;
	LinearLayout systeminfo, devicesetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		back = (ImageButton) this.findViewById(R.id.info_back);
		devicesetting = (LinearLayout) this.findViewById(R.id.device_setting);
		systeminfo = (LinearLayout) this.findViewById(R.id.system_info);
		back.setOnClickListener(this);
		devicesetting.setOnClickListener(this);
		systeminfo.setOnClickListener(this);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// The menu key is consumed with no action, because returning true skips the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_back:
			backtoplayer();
			break;
		case R.id.device_setting:
			todevicesetting();
			break;
		case R.id.system_info:
			tosysteninfo();
			break;
		}
	}

	/**
	 * Finishing right after starting SystemInfo means this screen is no longer underneath it.
	 */
	private void tosysteninfo() {
		Intent intent = new Intent(this, SystemInfo.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void todevicesetting() {
		Intent intent = new Intent(this, DeviceSetting.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void backtoplayer() {
		finish();
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
