/*
 * Shared helpers for the app's screens on top of BaseFragmentActvity. They show a short toast or
 * look up a resource string by id. They also open a confirmation dialog that ends the current
 * screen only if the user presses OK.
 */
package object.kaiputewificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import zaldefen.wifitool.ui.BaseFragmentActvity;

/**
 * Base of the app's screens: toasts, resource strings and the exit confirmation.
 */
public class BaseActivity extends BaseFragmentActvity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String returnString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Asks before leaving; OK finishes this screen.
	 */
	public void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.app);
		// Title and message come through returnString, so they follow the string resources for the
		// device's language.
		builder.setTitle(returnString(R.string.warning));
		builder.setMessage(returnString(R.string.exit_sure));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// finish() ends only this activity; any screens below it on the back stack
						// stay.
						finish();
					}
				});
		// A null listener means Cancel only dismisses the dialog and the screen stays open.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
