/*
 * From API 14, reports scroll progress straight from the inherited mScroller's computeScrollOffset
 * result.
 */
package dordemex.net.gestures;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class ScrollerOnIcs extends ScrollerOnGinger {
	public ScrollerOnIcs(Context context) {
		super(context);

	}

	@Override
	public boolean computeScrollOffset() {

		return mScroller.computeScrollOffset();

	}
}
