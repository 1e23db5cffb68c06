/*
 * Checks under Robolectric that ScrollerOnIcs reports motion after a fling and stops once the
 * fling ends. Time passes by advancing the main looper's clock.
 */
package dordemex.net.gestures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollerOnIcsTest {

	@Test
	public void reportsMotionAfterAFlingUntilItEnds() {
		ScrollerOnIcs scroller = new ScrollerOnIcs(RuntimeEnvironment.getApplication());
		scroller.mScroller.fling(0, 0, 2000, 0, 0, 10000, 0, 0);
		assertTrue(scroller.computeScrollOffset());
		// Advancing the paused looper moves the clock the OverScroller reads, so after 50 ms x has
		// moved past 0. Ten seconds is well past the end of a 2000 px/s fling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(scroller.computeScrollOffset());
		assertTrue(scroller.mScroller.getCurrX() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		scroller.computeScrollOffset(); // the last step lands on the end
		assertFalse(scroller.computeScrollOffset());
	}
}
