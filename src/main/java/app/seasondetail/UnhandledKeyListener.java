/*
 * Leanback unhandled-key listener for the episode list. A D-pad LEFT press moves focus back to the
 * season list.
 */
package app.seasondetail;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

// Listener for unhandled key events
public final class UnhandledKeyListener implements BaseGridView.OnUnhandledKeyListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public UnhandledKeyListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onUnhandledKey(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                activity.seasonsListView.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // It returns false even after requesting focus, so the key is still reported as
            // unhandled.
            return false;
        }
        return false;
    }
}
