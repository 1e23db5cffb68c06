/*
 * Lists the entry names in a fixed storage folder joined with the p extra. If that path is not a
 * readable directory, File.list returns null and an empty list is shown. A missing p extra is
 * joined as the text null.
 */
package object.p2pipcam.fileexplor;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;

/**
 * Lists the entries of /sdcard/GD8743/ + extra "p", titled with extra "file".
 */
public class FileExplor extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("file"));
		String[] names = new File("/sdcard/GD8743/" + getIntent().getStringExtra("p")).list();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names == null ? new String[0] : names));
	}
}
