/*
 * Exit click handler for the mobile movie player. It closes the dialog if it is still open, has
 * the activity save playback progress, then finishes the activity.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.ExoMoviesMobilePlayerActivity;

public final class PlayerExitClickListener implements View.OnClickListener
{
    public final Dialog dialog;
    public final ExoMoviesMobilePlayerActivity playerActivity;

    public PlayerExitClickListener(final ExoMoviesMobilePlayerActivity activity, final Dialog dialog)
    {
        this.playerActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Progress is saved before finish, while the activity is still running. If saving
            // throws, the exception is printed and the activity stays open.
            playerActivity.saveProgress();
            playerActivity.finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
