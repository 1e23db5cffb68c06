/*
 * Shows the total and free external storage and the number of entries in the picture and video
 * folders, and opens FileExplor on either folder. onCreate fills all three labels once, so counts
 * and sizes are not refreshed while the screen stays open. The back button and back key finish
 * with the push-left animation. The two folder rows start FileExplor with extras that name the
 * folder type and its localized title.
 */
package object.p2pipcam.newactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import object.kaiputewificam.client.R;
import object.p2pipcam.fileexplor.FileExplor;

/**
 * 图片与录像目录界面
 * 
 * 
 */
public class PictureDir extends Activity implements View.OnClickListener {
	private LinearLayout pictrue, video;
	private ImageButton back;
	private TextView sdcardInfo, vppicture, vpvide;
	private File picdir, veodir;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoandpictrue);
		back = (ImageButton) this.findViewById(R.id.vp_back);
		pictrue = (LinearLayout) this.findViewById(R.id.pictrue_layout);
		video = (LinearLayout) this.findViewById(R.id.video_layout);
		vppicture = (TextView) this.findViewById(R.id.vp_picture);
		vpvide = (TextView) this.findViewById(R.id.vp_video);
		back.setOnClickListener(this);
		pictrue.setOnClickListener(this);
		video.setOnClickListener(this);
		sdcardInfo = (TextView) this.findViewById(R.id.vp_sd);
		getSdcardInfo();
		vppicture.setText(getResources().getString(R.string.pictrue_dir) + "("
				+ pictureLength() + ")");
		vpvide.setText(getResources().getString(R.string.video_dir) + "("
				+ videoLength() + ")");
	}

	private void getSdcardInfo() {
		String sdstorage = Environment.getExternalStorageState();
		// Sizes are read only when external storage is mounted; otherwise the label shows the
		// no-card message.
		if (sdstorage.equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nTotalBlocks = statfs.getBlockCount(); // 总的存储块数量
			long nBlocksize = statfs.getBlockSize(); // 每个存储块的大小（byte）
			long nAvailaBlock = statfs.getAvailableBlocks(); // 可存取的（文件系统）存储块数量
			long freeBlocks = statfs.getFreeBlocks();
			// Block counts and block size are held in long, so the product does not overflow int
			// on large cards. Division truncates to whole gigabytes: 15,000,000 blocks of 4096
			// bytes is 61,440,000,000 bytes, about 57.2 GB, which shows as 57. A card under 1 GB
			// shows 0.
			long SdtotalSize = (nTotalBlocks * nBlocksize) / 1024 / 1024 / 1024;// 总共大小（G）
			// The free figure uses available blocks, which are the blocks usable by apps.
			long SdfreeSize = (nAvailaBlock * nBlocksize) / 1024 / 1024 / 1024;// 可用大小（G）
			sdcardInfo
					.setText(getString(R.string.sum_capacity) + SdtotalSize
							+ "GB," + getString(R.string.surplus_capacity)
							+ SdfreeSize + "GB");
		} else {
			sdcardInfo.setText(getResources().getString(R.string.onsdcard));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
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
		case R.id.vp_back:
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
			break;
		case R.id.pictrue_layout:
			Intent intent1 = new Intent(PictureDir.this, FileExplor.class);
			// FileExplor receives p set to Picture or Video, and file set to the localized folder
			// title.
			intent1.putExtra("p", "Picture");
			intent1.putExtra("file", getResources()
					.getString(R.string.mypicture));
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.video_layout:
			Intent intent2 = new Intent(PictureDir.this, FileExplor.class);
			intent2.putExtra("p", "Video");
			intent2.putExtra("file", getResources()
					.getString(R.string.myvideo));
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}

	}

	/**
	 * Counts the entries directly inside the picture folder, files and subfolders alike, without
	 * descending into them. Returns 0 when the folder is missing. When the folder exists, each
	 * call also prints the count to standard output.
	 */
	public int pictureLength() {
		 picdir = new File("/sdcard/GD8743/Picture");

		 int length = 0;
		if (picdir.exists()) {
			File[] temp = picdir.listFiles();
			// listFiles() gives null when the path cannot be read
			if (temp != null) {
				length = temp.length;
			}
			System.out.println(length);
		}
		return length;
	}

	/**
	 * Same counting rules as pictureLength, applied to the video folder.
	 */
	public int videoLength() {
	  veodir = new File("/sdcard/GD8743/Video");
		int length = 0;
		if (veodir.exists()) {
			File[] temp = veodir.listFiles();
			if (temp != null) {
				length = temp.length;
			}
			System.out.println(length);
		}
		return length;
	}
}
