/*
 * On a left or right key-down that the grid did not handle, toggles the live selection on the
 * host's activity. Both paths return false, so the event is never consumed.
 */
package app.ui;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class DpadKeyListener implements BaseGridView.OnUnhandledKeyListener {
    public final HomeCategoriesResponse host;

    @Override
    public final boolean onUnhandledKey(KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            this.host.activity.toggleLiveSelection();
            return false;
        }
        return false;
    }

    public DpadKeyListener(HomeCategoriesResponse host) {
        this.host = host;
    }
}
