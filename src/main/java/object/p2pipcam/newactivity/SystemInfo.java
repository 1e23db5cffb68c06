/*
 * Extends Activity directly, so none of the BaseActivity helpers are available here.
 */
package object.p2pipcam.newactivity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no layout of its own; onCreate only runs the Activity setup.
 */
public class SystemInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
