/*
 * Activity that only runs the superclass onCreate and sets no content view.
 */
package object.kaiputewificam.client;

import android.app.Activity;
import android.os.Bundle;

public class LocationWifiBingdingActivity  extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
