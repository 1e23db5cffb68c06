/*
 * The shadow's bind mapping is registered before super.onCreate, so a bindService made during the
 * base startup is answered at once with the real service's binder. Registering it afterwards would
 * leave that early bind unanswered.
 */
package object.kaiputewificam.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.zaldefen.app.AppImpl;

import org.robolectric.Robolectric;

/**
 * Android's part of the start under Robolectric, which creates no service on bindService: the
 * real BridgeService is created and its binder handed to the application's connection.
 */
public class TestAppImpl extends AppImpl {
	@Override
	public void onCreate() {
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, BridgeService.class),
				Robolectric.buildService(BridgeService.class).create().get().onBind(null));
		super.onCreate();
	}
}
