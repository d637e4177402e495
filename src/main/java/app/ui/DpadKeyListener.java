package app.ui;

import android.view.KeyEvent;

import androidx.leanback.widget.b_2;

/**
 * Leanback key hook for the home menu.
 */
public final class DpadKeyListener implements b_2.d {
    public final HomeMenuHost host;

    @Override
    public final boolean a(KeyEvent keyEvent) {
        // Key codes 21 and 22 are D-pad left and right, and only key-down counts. Returning false
        // lets focus move normally.
        if ((keyEvent.getKeyCode() == 21 && keyEvent.getAction() == 0) || (keyEvent.getKeyCode() == 22 && keyEvent.getAction() == 0)) {
            this.host.home.toggleLiveSelection();
            return false;
        }
        return false;
    }

    public DpadKeyListener(HomeMenuHost host) {
        this.host = host;
    }
}
