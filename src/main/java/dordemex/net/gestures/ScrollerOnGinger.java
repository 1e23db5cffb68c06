/*
 * Wraps one OverScroller built from the given context; computeScrollOffset advances it and returns
 * true while a scroll or fling is still running.
 */
package dordemex.net.gestures;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Scroller for API level 9 and above, backed by an OverScroller.
 */
public class ScrollerOnGinger {
	protected final OverScroller mScroller;

	public ScrollerOnGinger(Context context) {
		mScroller = new OverScroller(context);
	}

	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}
}
