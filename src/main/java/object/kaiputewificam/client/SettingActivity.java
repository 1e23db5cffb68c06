/*
 * Settings menu for the camera held by the application object: it lists three entries and opens
 * the Wi-Fi, user or date screen for the tapped row. onCreate reads the camera name and ID once,
 * then builds the labels and binds the views before making the adapter, which needs both the list
 * and mListView. Every sub-screen gets the same "cameraid" and "camera_name" extras and a
 * right-to-left slide, and the back button closes this screen with the reverse slide.
 */
package object.kaiputewificam.client;

import android.content.Intent;
import android.content.res.Resources;
import android.zaldefen.app.AppImpl;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.SettingListAdapter;

public class SettingActivity
	extends BaseActivity
	implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Row labels; the add order in initData must match WIFI, USER and DATETIME, because
	 * onItemClick switches on the row position.
	 */
	private List<String> listItems;
	private ListView mListView = null;
	private AppImpl aplication;

	private Button btnBack;
	/**
	 * Row positions: 0 opens Wi-Fi, 1 the user screen, 2 the date screen.
	 */
	private final int WIFI = 0;
	private final int USER = 1;
	private final int DATETIME = 2;
	private String strDID = null;
	private String cameraName = null;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		aplication = (AppImpl)getApplication();
		cameraName = aplication.getDeviceName();
		strDID = aplication.getDeviceId_2();

		initData();
		findView();

		SettingListAdapter adapter = new SettingListAdapter(this, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private void initData () {
		listItems = new ArrayList<String>();
		Resources resources = getResources();
		listItems.add(resources.getString(R.string.setting_wifi));
		listItems.add(resources.getString(R.string.setting_user));
		listItems.add(resources.getString(R.string.setting_time));
	}

	// listView 组件
	private void findView () {
		mListView = (ListView)findViewById(R.id.settinglist);
		btnBack = (Button)findViewById(R.id.back);
		// This activity is the only view it listens to, so onClick needs no check on which view
		// fired.
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case WIFI:

			Intent intent = new Intent();
			intent.setClass(this, SettingWifiActivity.class);
			intent.putExtra("cameraid", strDID);
			intent.putExtra("camera_name", cameraName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case USER:
			Intent intent1 = new Intent();
			intent1.setClass(this, SettingUserActivity.class);
			intent1.putExtra("cameraid", strDID);
			intent1.putExtra("camera_name", cameraName);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case DATETIME:
			Intent intent3 = new Intent();
			intent3.setClass(this, SettingDateActivity.class);
			intent3.putExtra("cameraid", strDID);
			intent3.putExtra("camera_name", cameraName);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Any other position opens nothing; the list only ever holds three rows.
		default :
			break;
		}
	}

	@Override
	public void onClick (View v) {
		finish();
		// Set right after finish, so it is the transition used for this screen closing.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate builds a new list, so nothing reads this one after it is released.
		listItems.clear();
		listItems = null;
	}
}
