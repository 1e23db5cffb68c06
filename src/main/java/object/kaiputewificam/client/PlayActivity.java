/*
 * Inherits showToast, returnString and showSureDialog from BaseActivity and adds no behaviour of
 * its own.
 */
package object.kaiputewificam.client;

import android.os.Bundle;

/**
 * Shows no layout of its own; onCreate only runs the BaseActivity setup.
 */
public class PlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
