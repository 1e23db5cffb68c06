/*
 * Drives the camera's main mode screen. On creation it registers for bridge callbacks, initialises
 * the native layer and starts a peer-to-peer connection on a background thread, using the device
 * id, name and password held by the application object. Status callbacks are copied into messages
 * for PPPPMsgHandler, which updates the status text and progress bar and requests system
 * parameters once the link is online. The mode buttons act only while stat is 1 and the status
 * text reads online. Switching to a mode other than the one named in textView_showid opens a
 * dialog, and MyTimerTask counts it down through the same handler before the matching activity
 * starts.
 */
package object.kaiputewificam.client;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.zaldefen.app.AppImpl;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

public class MainModelActivity extends BaseActivity implements BridgeService.IpcamClientInterface,View.OnClickListener{
 
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Command code passed to PPPPCameraControl; the value sent with it is 1 for the first mode
     * button and 2 for the second.
     */
    private final int SNAPSHOT = 200;
    private AppImpl aplication;
    private TextView textView = null;
    private TextView textView_showid = null;
    private Button button_pre = null;
    private Button button_u = null;
	private Button button_video = null;
	/**
	 * Becomes 1 when a status of 2 (online) arrives and is never cleared in this class, which is
	 * why the buttons also compare the status text with the online string.
	 */
	private int stat=0;
	/**
	 * Double-back state: 0 means no press is armed, 1 means timeOne holds the time of the armed
	 * press in milliseconds.
	 */
	private int timeTag=0;
	private long timeOne=0;
    private long timeTwo=0;
    /**
     * Set to 1 when a status of 7 reports a connection timeout.
     */
    private int outTime=0;
    private ProgressBar progressBar = null;
    private Button button_back = null;
    private Dialog dialog2 = null;
    private TextView textView2_showtime = null;
    /**
     * A new timer is created for each mode switch and ticks MyTimerTask once per second. It is
     * cancelled when the countdown ends, when back is pressed on the dialog, or in onDestroy.
     */
    private Timer timer;
    private MyTimerTask task; 
    /**
     * Chooses which message MyTimerTask posts: 1 gives 520, 2 gives 530 and 3 gives 540.
     */
    private int tag=0;
    private TextView textView2_model_dialog_tital = null;
    private int i = 0;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_model_activty);
		aplication=(AppImpl) this.getApplicationContext();
		textView=(TextView)findViewById(R.id.textview_showstate);
		textView_showid=(TextView)findViewById(R.id.textview_showid);
	    button_pre=(Button) findViewById(R.id.other_main_button1);
		button_u=(Button) findViewById(R.id.other_main_button2);
		button_video=(Button) findViewById(R.id.other_main_button3);
		progressBar= (ProgressBar) findViewById(R.id.main_model_progressBar1);
		button_back = (Button)findViewById(R.id.back);
		
		// Registered before the connection starts, so its status callbacks can reach
		// BSMsgNotifyData.
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();
		
		// The connection is started off the UI thread. The thread and StartCameraPPPP each wait
		// 100 ms first, so StartPPPP runs about 200 ms after onCreate.
		new Thread(new StartPPPPThread()).start();
		button_pre.setOnClickListener(this);
		button_u.setOnClickListener(this);
		button_video.setOnClickListener(this);
		button_back.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Requests parameter set 13 again each time the activity returns to the foreground, the
		// same request sent when the link first comes online.
		NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(),13);
		if (textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online))) 
		{ 
		}
		
	}
	
	
	private void StartCameraPPPP() { 
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}	
		NativeCaller.StartPPPP(aplication.getDeviceId_2(), aplication.getDeviceName(), aplication.getDevicePass());
	}
	/**
	 * Packs the status type and value into a Bundle and hands them to PPPPMsgHandler, so the views
	 * are changed only on the handler's thread and not in the callback.
	 */
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("测试", "type:"+type+" param:"+param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		
	}
	
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		
	}
	// what 0: connection status in "msgparam"; 520/530/540: countdown ticks from MyTimerTask
	private Handler PPPPMsgHandler = new Handler() {
		// Status and countdown messages share one handler. Bundle.getInt returns 0 for a missing
		// key, so a status message reads time as 0 and a countdown message reads msgParam as 0;
		// each branch uses only its own value.
		public void handleMessage(Message msg) {
			int msgParam, msgType = 0;
			int resid = R.string.pppp_status_connecting;
			Bundle bd = msg.getData();
			msgParam = bd.getInt(STR_MSG_PARAM);
			int time=bd.getInt("timegeng");
			msgType = msg.what;
			String did = bd.getString(STR_DID); 
		    switch(msgType)
			{
			// Maps the status code to a string. The progress bar is shown for 0 (connecting) and 1
			// (initialising), hidden for codes 2 to 7, and left as it is for any other code.
			case 0:
				switch(msgParam)
				{
				case 0:
			        resid= R.string.pppp_status_connecting;
			        progressBar.setVisibility(View.VISIBLE);
			        break;
				case 3:
					resid= R.string.pppp_status_connect_failed;
					progressBar.setVisibility(View.GONE);
					break;
				case 4:
					resid= R.string.pppp_status_disconnect;
					progressBar.setVisibility(View.GONE);
					break;
				case 1:
					resid= R.string.pppp_status_initialing;
					progressBar.setVisibility(View.VISIBLE);
					break;
				case 5:
					resid= R.string.pppp_status_invalid_id;
					progressBar.setVisibility(View.GONE);
					break;
				case 2:
					resid= R.string.pppp_status_online;
					progressBar.setVisibility(View.GONE);
					NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(),13);		
					stat=1;	
					break;
				case 6:
					resid= R.string.device_not_on_line;
					progressBar.setVisibility(View.GONE);
					break;
				case 7:
					resid= R.string.pppp_status_connect_timeout;
					progressBar.setVisibility(View.GONE);
					outTime=1;
					break;
				default:
					resid= R.string.pppp_status_unknown;
					break;
				}
				textView.setText(getResources().getString(resid));
				// An online status sends a second request, set 4, for the id that reported the
				// status, in addition to set 13 for the stored device id.
				if(msgParam==2)
				{	
				     	NativeCaller.PPPPGetSystemParams(did,4); 
				} 
				// Invalid id, failure, device offline and timeout stop the link for the reporting
				// id; a plain disconnect (4) does not.
				if(msgParam==5||msgParam==3||msgParam==6||msgParam==7)
				{  				
					NativeCaller.StopPPPP(did);
				}
			    break;
				// Preview countdown: the displayed count runs 14, 13, ..., 1. At 1, about 13 s
				// after the first tick, the dialog and timer are stopped, the mode label is
				// updated and PlayActivity starts.
				case 520:
					textView2_showtime.setText(String.valueOf(time));
					if(time==1)
					{
						dialog2.cancel();
						timer.cancel();
						textView_showid.setText(getResources().getString(R.string.main_model_pre));
								Intent intent2=new Intent(MainModelActivity.this, PlayActivity.class);
								startActivity(intent2);
								MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				  break;
				// Same countdown for the second mode, ending at 1 and opening PlayBackTFActivity.
				case 530:
					textView2_showtime.setText(String.valueOf(time));
					if(time==1)
					{
						dialog2.cancel();
						timer.cancel();
						textView_showid.setText(getResources().getString(R.string.main_model_u));
						 Intent intent2=new Intent(MainModelActivity.this, PlayBackTFActivity.class);
							startActivity(intent2);
							MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				  break;
				// Same pattern for 540, except that it ends when the count reaches 2 and opens
				// SettingActivity.
				case 540:
					textView2_showtime.setText(String.valueOf(time));
					if(time==2)
					{
						dialog2.cancel();
						timer.cancel();
						textView_showid.setText(getResources().getString(R.string.main_model_video));
						 Intent intent2=new Intent(MainModelActivity.this, SettingActivity.class);
							startActivity(intent2);
							MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				  break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer keeps further ticks from posting to the handler after the activity is
		// destroyed.
		if(timer!=null)
		{
			timer.cancel();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The menu key broadcasts a "finish" action and then calls showSureDialog.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent("finish");
			sendBroadcast(intent);
			showSureDialog();
		}	
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice. A second press at most 3 s after the first one sends the
			// task to the background. Otherwise the toast is shown again and the back press stays
			// armed from this press.
			Date date=new Date();  
			if(timeTag==0)
			{
				timeOne=date.getTime();
				timeTag=1;
				Toast.makeText(this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
			}
			else if(timeTag==1)
			{
				timeTwo=date.getTime();
				if((timeTwo-timeOne)<=3000)
				{
					moveTaskToBack(true);
					timeTag=0;
				}
				else
				{
					timeTag=1;
					timeOne=timeTwo;
					Toast.makeText(this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			// Other keys keep their default handling; menu and back always report the key as
			// consumed.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Builds and shows the countdown dialog and stores its text views in fields, so callers must
	 * run it before setting the title or letting ticks reach the handler.
	 */
	private void createDialog() {
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		dialog2 = new Dialog(this);
		
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.main_model_dialog); 
		
		
		textView2_showtime = (TextView) dialog2.findViewById(R.id.main_mode_dialog_textView1);		
		textView2_model_dialog_tital=(TextView)dialog2.findViewById(R.id.model_dialog_tital);
		Window mWindow = dialog2.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// Both sides are derived from the screen width. On a screen 1080 pixels wide the dialog is
		// 648 by 432 pixels, whatever the screen height.
		lp.width = windowWidth * 3 / 5;
		lp.height = windowWidth * 2 / 5;
		lp.alpha = 0.8f;
		
		
		mWindow.setAttributes(lp);
		dialog2.show();
		// Back on the dialog stops the countdown so no further ticks are posted. Returning false
		// lets the dialog still handle the key itself.
		dialog2.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(timer!=null)
					{
						timer.cancel();	
					}				
				}
				return false;
			}
		});
	}
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100); 
				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}  
	@Override
	public void onClick(View view) {
		int viewID=view.getId();		
		switch(viewID){
		case R.id.other_main_button1:
			// Preview needs both stat and the online status text, and the control command is sent
			// first. If the label already names preview the activity opens at once; otherwise the
			// switch goes through the countdown dialog.
			if (stat==1&&textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))
			{
				NativeCaller.PPPPCameraControl(aplication.getDeviceId_2(), SNAPSHOT, 1);
			    if(textView_showid.getText().toString().equals(getResources().getString(R.string.main_model_pre)))
			    {
			    	
			    	Intent intent2=new Intent(MainModelActivity.this, PlayActivity.class);
			    	startActivity(intent2);
			    	MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			    }
			    else
			    {
			    	tag=1;
			    	createDialog();
			    	textView2_model_dialog_tital.setText(getResources().getString(R.string.main_model_pre) + getString(R.string.switchover));
			    	// A daemon timer runs the task immediately and then every 1000 ms. Each click
			    	// creates a new timer and task, so the count restarts at 15.
			    	timer = new Timer(true);
					task = new MyTimerTask();
					timer.schedule(task, 0, 1000);
			    }
		    }
		else
		{
			showToast(R.string.main_model_show_tost_connection);
			MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
		  break;
		case R.id.other_main_button2:
			// Same flow for the second mode, with value 2 and PlayBackTFActivity. The title is set
			// after scheduling, but ticks are handled on the UI thread only after this method
			// returns, so the title is in place before the first count shows.
			if (stat==1&&textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))
			{
				NativeCaller.PPPPCameraControl(aplication.getDeviceId_2(), SNAPSHOT, 2);
				if(textView_showid.getText().toString().equals(getResources().getString(R.string.main_model_u)))
				{
					Intent intent2=new Intent(MainModelActivity.this, PlayBackTFActivity.class);
					startActivity(intent2);
					MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				else
				{
					tag=2;
					createDialog();
			    	
			    	timer = new Timer(true);
					task = new MyTimerTask();
					timer.schedule(task, 0, 1000);
					textView2_model_dialog_tital.setText(getResources().getString(R.string.main_model_u) + getString(R.string.switchover));
				}		    	
		    }
			else
			{
			   showToast(R.string.main_model_show_tost_connection);
			}
			break;
		case R.id.other_main_button3:
			// Settings need no countdown: parameter set 13 is requested and SettingActivity opens
			// directly.
			if (stat==1&&textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))
			{
				NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(), 13);
				Intent intent2=new Intent(MainModelActivity.this, SettingActivity.class);
				startActivity(intent2);
				MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		    }
		else
		{
			showToast(R.string.main_model_show_tost_connection);
		}
		  break;
		// Back closes the screen with the reverse slide animation.
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		}
		
	}
	/**
	 * Sets the mode label and highlights that mode's button. 0 shows the default pattern text, 1
	 * and 2 select the preview and second mode, and other values change nothing.
	 */
	private void ChangeColorParm(int i)
	{
		switch(i){
		case 0:
			textView_showid.setText(getString(R.string.default_pattern));
			break;
		case 1:
			button_pre.setTextColor(0xff2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			textView_showid.setText(getResources().getString(R.string.main_model_pre));
		  break;
		case 2:
			button_u.setTextColor(0xff2C60C6);
			button_pre.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			textView_showid.setText(getResources().getString(R.string.main_model_u));
		  break;
		}
	}
	/**
	 * Highlights the button whose view id is given and turns the other two black; any other id
	 * changes nothing.
	 */
	private void ChangeColor(int i)
	{
		switch(i){
		case R.id.other_main_button1:
			button_pre.setTextColor(0xff2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
		  break;
		case R.id.other_main_button2:
			button_u.setTextColor(0xff2C60C6);
			button_pre.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
		  break;
		case R.id.other_main_button3:
			button_video.setTextColor(0xff2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_pre.setTextColor(Color.BLACK);
		  break;
		default:
			break;
		}
	}
	
	/**
	 * Each instance counts down from 15 and decrements before posting, so the first tick, at time
	 * 0, carries 14. With tag 0 it posts nothing, but it keeps running until cancelled.
	 */
	class MyTimerTask extends TimerTask
	{	
		private int i=15;		
		public void run()
		{
			if(tag==1)
			{
				i--;
				Bundle bd = new Bundle(); 
				Message msg = PPPPMsgHandler.obtainMessage(); 
				msg.what = 520;
				bd.putInt("timegeng", i);
				msg.setData(bd);
				PPPPMsgHandler.sendMessage(msg);
			}
			else if(tag==2)
			{
				i--;
				Bundle bd = new Bundle(); 
				Message msg = PPPPMsgHandler.obtainMessage(); 
				msg.what = 530;
				bd.putInt("timegeng", i);
				msg.setData(bd);
				PPPPMsgHandler.sendMessage(msg);
			}
			else if(tag==3)
			{
				i--;
				Bundle bd = new Bundle(); 
				Message msg = PPPPMsgHandler.obtainMessage(); 
				msg.what = 540;
				bd.putInt("timegeng", i);
				msg.setData(bd);
				PPPPMsgHandler.sendMessage(msg);
			}
			
		}
	}
	
}
