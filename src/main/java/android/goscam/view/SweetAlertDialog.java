/*
 * A plain AlertDialog whose constructor ignores the alert type; setTitleText sets the title and
 * returns the dialog so calls can be chained.
 */
package android.goscam.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message dialog that shows its title. The alert type selects no look here.
 */
public class SweetAlertDialog extends AlertDialog {
	public SweetAlertDialog(Context context, int alertType) {
		super(context);
	}

	public SweetAlertDialog setTitleText(String text) {
		setTitle(text);
		return this;
	}
}
