/*
 * Exercises the camera recordings screen against a real SQLite database and real recording files.
 * The first test seeds cameras and records, then checks per-camera counts and thumbnails decoded
 * from H.264 or PNG payloads by a background worker. It also checks that a record whose file is
 * missing is dropped, and that the list switches between local counts and remote status driven by
 * NativeCaller's simulated camera. The second test changes the camera list through the
 * del_add_modify_camera broadcast, then destroys the screen while a thumbnail worker runs and
 * records any exception it throws. Native graphics mode lets bitmaps encode, decode and report
 * real pixels.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A recording: 4-byte little-endian fields, then the payload. */
	private File record(String name, int type, byte[] payload) throws Exception {
		// 16 bytes fits the largest header: type, length, the extra int written only for type 1,
		// and the last int. Other types use 12, so only b.position() bytes are written.
		ByteBuffer b = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type).putInt(payload.length);
		if (type == 1) {
			b.putInt(0);
		}
		b.putInt(1700000000).put(payload);
		File f = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array(), 0, b.position());
		}
		return f;
	}

	/** A 64x48 H.264 frame, light grey all over. */
	private static byte[] h264Frame() {
		Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
		// Only the luma plane is filled; samples in this picture are stored offset by -128, so 72
		// stands for 200, and the chroma planes stay zero, their neutral middle.
		Arrays.fill(pic.getPlaneData(0), (byte) (200 - 128));
		// Four bytes per pixel leaves ample room for one encoded frame of this size.
		ByteBuffer out = ByteBuffer.allocate(64 * 48 * 4);
		// The encoded bitstream's remaining bytes are copied out into a plain array.
		ByteBuffer frame = H264Encoder.createH264Encoder().encodeFrame(pic, out).getData();
		byte[] data = new byte[frame.remaining()];
		frame.get(data);
		return data;
	}

	private static byte[] png(int color) {
		// A solid-colour bitmap compressed losslessly, so its decoded pixels equal the colour
		// exactly, which the exact blue check relies on.
		Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The arguments alternate column and value, so an even count is expected.
	 */
	private static void row(SQLiteDatabase db, String table, String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		db.insert(table, null, v);
	}

	private static String info(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.video_item_info)).getText().toString();
	}

	@Test
	public void listsCamerasWithThumbnailsCountsAndModes() throws Exception {
		// Opening and closing through DatabaseUtil creates the schema, so the raw inserts below
		// find their tables.
		DatabaseUtil util = new DatabaseUtil(app);
		util.open();
		util.close();
		SQLiteDatabase db = app.openOrCreateDatabase("camera.db", Context.MODE_PRIVATE, null);
		row(db, DatabaseUtil.TABLE_CAMERA, "name", "Front", "did", "CAMA-000001-AAAAA");
		row(db, DatabaseUtil.TABLE_CAMERA, "name", "Back", "did", "CAMB-000002-BBBBB");
		// This record points at a file that never exists; the screen must remove it from the
		// table, as checked after loading.
		String missing = new File(app.getFilesDir(), "gone.rec").getPath();
		row(db, DatabaseUtil.TABLE_RECORD, "did", "CAMA-000001-AAAAA", "filepath", missing, "type", "video");
		// Front gets two readable records, one H.264 and one PNG, and Back one PNG, so the counts
		// shown are 2 and 1.
		row(db, DatabaseUtil.TABLE_RECORD, "did", "CAMA-000001-AAAAA", "filepath", record("a1.rec", 1, h264Frame()).getPath(), "type", "video");
		row(db, DatabaseUtil.TABLE_RECORD, "did", "CAMA-000001-AAAAA", "filepath", record("a2.rec", 2, png(Color.RED)).getPath(), "type", "video");
		row(db, DatabaseUtil.TABLE_RECORD, "did", "CAMB-000002-BBBBB", "filepath", record("b1.rec", 2, png(Color.BLUE)).getPath(), "type", "video");
		db.close();

		// The screen is stopped short of resume so the first row can be seen still loading; the
		// thumbnail work belongs to resume.
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class).create().start();
		VideoActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.piclistview);
		assertEquals(2, list.getAdapter().getCount());
		View loading = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.video_item_progress).getVisibility());
		c.resume().visible();
		CameraParamsBean front = (CameraParamsBean) list.getAdapter().getItem(0);
		CameraParamsBean back = (CameraParamsBean) list.getAdapter().getItem(1);
		// Waiting on Back's bitmap, then idling, lets the worker's results reach the adapter
		// before rows are rebuilt.
		Idle.until(() -> back.getBmp() != null);
		shadowOf(Looper.getMainLooper()).idle();

		View loaded = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, loaded.findViewById(R.id.video_item_progress).getVisibility());
		assertEquals("Front", ((TextView) loaded.findViewById(R.id.video_item_name)).getText().toString());
		assertEquals("2", info(list, 0));
		assertEquals("1", info(list, 1));
		// Thumbnails come out 320 / 5 = 64 pixels wide.
		int wh = 320 / 5;
		assertEquals(wh, front.getBmp().getWidth());
		// The centre pixel of Front's thumbnail comes from the grey H.264 frame; a tolerance of 8
		// allows for lossy coding and colour conversion.
		int grey = front.getBmp().getPixel(wh / 2, wh / 2);
		assertTrue(Math.abs(Color.red(grey) - 214) < 8 && Math.abs(Color.blue(grey) - 214) < 8);
		assertEquals(Color.BLUE, back.getBmp().getPixel(wh / 2, wh / 2));
		SQLiteDatabase check = app.openOrCreateDatabase("camera.db", Context.MODE_PRIVATE, null);
		// The record whose file was missing is gone from the table after loading.
		assertEquals(0, check.query(DatabaseUtil.TABLE_RECORD, null, "filepath=?", new String[] { missing }, null, null, null).getCount());
		check.close();

		list.performItemClick(null, 1, 1);
		Intent local = shadowOf(a).getNextStartedActivity();
		assertEquals(LocalVideoListActivity.class.getName(), local.getComponent().getClassName());
		assertEquals("Back", local.getStringExtra("camera_name"));
		assertEquals("CAMB-000002-BBBBB", local.getStringExtra("cameraid"));

		// Remote mode shows each camera's connection status instead of its count.
		a.findViewById(R.id.picture_remote).performClick();
		assertEquals("Camera offline", info(list, 0));
		// Only Front gets a simulated camera, so only it reaches status 2, shown as Online, while
		// Back stays offline.
		NativeCaller.AddSimulatedCamera("CAMA-000001-AAAAA", "Front", "00:11:22:33:44:77", "127.0.0.1", 8080, "admin", "pw");
		NativeCaller.StartPPPP("CAMA-000001-AAAAA", "admin", "pw");
		Idle.until(() -> front.getStatus() == 2);
		assertEquals("Online", info(list, 0));
		list.performItemClick(null, 0, 0);
		Intent remote = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayBackTFActivity.class.getName(), remote.getComponent().getClassName());
		assertEquals("CAMA-000001-AAAAA", remote.getStringExtra("cameraid"));
		// Tapping an offline camera gives a toast and starts no screen.
		list.performItemClick(null, 1, 1);
		assertEquals("The camera is offline", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(a).getNextStartedActivity() != null);
		// Switching back to phone mode restores the count.
		a.findViewById(R.id.picture_phone).performClick();
		assertEquals("2", info(list, 0));
	}

	@Test
	public void cameraBroadcastsAddRenameAndRemove() throws Exception {
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoActivity a = controller.get();
		ListView list = (ListView) a.findViewById(R.id.piclistview);
		// Type 1 adds a camera with the given id and name.
		Intent add = new Intent("del_add_modify_camera").putExtra("type", 1).putExtra("cameraid", "NEWC-000003-CCCCC").putExtra("name", "Gate");
		app.sendBroadcast(add);
		// Broadcasts are delivered through the main looper, so it is idled after each send.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Type 2 replaces the camera found by olddid with the new id and name, leaving a single
		// row.
		app.sendBroadcast(new Intent("del_add_modify_camera").putExtra("type", 2).putExtra("olddid", "NEWC-000003-CCCCC")
				.putExtra("cameraid", "NEWD-000004-DDDDD").putExtra("name", "Garage"));
		shadowOf(Looper.getMainLooper()).idle();
		CameraParamsBean c = (CameraParamsBean) list.getAdapter().getItem(0);
		assertEquals("Garage", c.getName());
		assertEquals("NEWD-000004-DDDDD", c.getDid());
		// Type 4 removes the camera whose id is given.
		app.sendBroadcast(new Intent("del_add_modify_camera").putExtra("type", 4).putExtra("cameraid", "NEWD-000004-DDDDD"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());

		// the screen closes while the thumbnail worker of its last resume still runs
		controller.pause().resume();
		// An array so the handler lambda can store the exception.
		Throwable[] crash = new Throwable[1];
		List<Thread> workers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getEnclosingClass() == VideoActivity.class).collect(Collectors.toList());
		assertFalse(workers.isEmpty());
		// Handlers are set before destroy, so an exception thrown after teardown is recorded
		// instead of only printed.
		workers.forEach(t -> t.setUncaughtExceptionHandler((thread, e) -> crash[0] = e));
		controller.destroy();
		for (Thread worker : workers) {
			// Joining every worker makes the assertion see each one's final outcome.
			worker.join();
		}
		assertEquals(null, crash[0]);
	}
}
