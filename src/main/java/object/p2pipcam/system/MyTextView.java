/*
 * A TextView with only the two-argument constructor, which is what inflating it from layout XML
 * with attributes uses.
 */
package object.p2pipcam.system;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of the time-filter popup.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
