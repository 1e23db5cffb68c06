/*
 * Contract: take MotionEvents and report gestures to one OnGestureListener.
 */
package dordemex.net.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener onGestureListener);

}
