/*
 * Wraps one SQLite file holding a camera table and a recordfile table, which are created the first
 * time the database is opened. open must be called before any query or delete, because db stays
 * null until then. close closes the helper's database.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras and the files recorded from them.
 */
public class DatabaseUtil {
	private static final String DATABASE_NAME = "camera.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_CAMERA = "camera";
	public static final String TABLE_RECORD = "recordfile";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_CAMERA
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_RECORD
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT, type TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/** Columns: _id, name, did. */
	public Cursor fetchAllCameras() {
		// The caller owns the returned cursor and must close it.
		return db.query(TABLE_CAMERA, new String[] { "_id", "name", "did" },
				null, null, null, null, null);
	}

	/** The video rows of one camera, oldest first. */
	public Cursor queryAllVideo(String did) {
		// did and type are bound as parameters. Ordering by the AUTOINCREMENT _id returns rows in
		// insertion order.
		return db.query(TABLE_RECORD, null, "did=? AND type=?", new String[] {
				did, "video" }, null, null, "_id");
	}

	public boolean deleteVideoOrPicture(String did, String filepath, String type) {
		// Returns true when at least one row matches all three values; every matching row is
		// deleted.
		return db.delete(TABLE_RECORD, "did=? AND filepath=? AND type=?",
				new String[] { did, filepath, type }) > 0;
	}
}
