/*
 * Finishes MoviesActivity whenever the dialog it is attached to is dismissed, whatever caused the
 * dismissal.
 */
package app.ui;

import android.content.DialogInterface;

import com.media.alriyadtifi.MoviesActivity;

public final class MoviesDismissListener implements DialogInterface.OnDismissListener{

	public final MoviesActivity activity;

	public MoviesDismissListener(MoviesActivity a){
		activity=a;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
