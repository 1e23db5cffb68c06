/*
 * An activity that only calls BaseActivity's onCreate and sets no layout.
 */
package object.kaiputewificam.client;

import android.os.Bundle;

public class RemotePictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
