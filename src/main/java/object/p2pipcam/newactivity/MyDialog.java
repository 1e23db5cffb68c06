/*
 * Shows a dialog built from the mydialog layout with an OK button and a cancel button. Either
 * button dismisses it and prints a short line to standard output.
 */
package object.p2pipcam.newactivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import object.kaiputewificam.client.R;

public class MyDialog extends Dialog implements View.OnClickListener{

	private OncustomDialogListener cDialogListener;
	/**
	 * The listener passed in is kept in cDialogListener, and the dialog's own buttons are handled
	 * by onClick below.
	 */
	public MyDialog(Context context,OncustomDialogListener listener) {
		super(context);
		cDialogListener = listener;
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);
        Button ok = (Button)this.findViewById(R.id.dialog_ok);
        Button cancle = (Button)this.findViewById(R.id.dialog_cancle);
        ok.setOnClickListener(this);
        cancle.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			this.dismiss();
			System.out.println("确定");
			break;
		case R.id.dialog_cancle:
			this.dismiss();
			System.out.println("取消");
			break;
		}
	}
	String name;
	/**
	 * Callback type that a caller supplies to the constructor; it takes the clicked view.
	 */
	public interface OncustomDialogListener {
		public void onClick(View view);
	}
}
