/*
 * Click listener that dismisses the given dialog, and does nothing if the dialog is not showing.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener2 implements View.OnClickListener{

	public final Dialog dialog;

	public DismissDialogClickListener2(Dialog d){
		dialog=d;
	}

	@Override
	public void onClick(View view)
	{
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
