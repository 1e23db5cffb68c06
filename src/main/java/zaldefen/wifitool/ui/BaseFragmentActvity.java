/*
 * Unless SystemValue.PORTRAIT_SCREEN_ON is set, every configuration change is rewritten to
 * landscape orientation before the framework and subclasses handle it.
 */
package zaldefen.wifitool.ui;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import object.p2pipcam.system.SystemValue;

public class BaseFragmentActvity extends FragmentActivity {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (!SystemValue.PORTRAIT_SCREEN_ON) {
			newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		super.onConfigurationChanged(newConfig);
	}
}
