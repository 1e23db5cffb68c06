/*
 * Callbacks for drag deltas, fling start point and velocities, and scale factor with focus.
 */
package dordemex.net.gestures;

import android.view.MotionEvent;

public interface OnGestureListener {
	void onDrag(MotionEvent e, float dx, float dy);

	void onFling(MotionEvent e1, float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
