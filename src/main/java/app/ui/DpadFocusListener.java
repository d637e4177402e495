package app.ui;

import android.os.Handler;
import android.view.KeyEvent;

import androidx.leanback.widget.b_2;

import com.media.alriyadtifi.HomeActivity;

/**
 * Leanback key hook for the series row of the home menu.
 */
public final class DpadFocusListener implements b_2.d {
    public final HomeMenuHost host;

    public DpadFocusListener(HomeMenuHost host) {
        this.host = host;
    }

    @Override
    public final boolean a(KeyEvent keyEvent) {
        // D-pad left or right (21/22) on key-down toggles the series selection.
        if ((keyEvent.getKeyCode() == 21 && keyEvent.getAction() == 0) || (keyEvent.getKeyCode() == 22 && keyEvent.getAction() == 0)) {
            HomeActivity.toggleSeriesSelection(this.host.home);
        } else if (keyEvent.getKeyCode() == 19 && keyEvent.getAction() == 0) {
            try {
                this.host.home.tvLayout.setFocusable(false);
                this.host.home.movieLayout.setFocusable(false);
                this.host.home.seriesLayout.setFocusable(false);
                this.host.home.refreshLayout.setFocusable(false);
                this.host.home.speedtestLayout.setFocusable(false);
                this.host.home.settingsLayout.setFocusable(false);
                // After 300 ms the tiles become focusable again. A new Handler uses the current
                // thread's looper, which must be the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        DpadFocusListener.this.host.home.tvLayout.setFocusable(true);
                        DpadFocusListener.this.host.home.movieLayout.setFocusable(true);
                        DpadFocusListener.this.host.home.seriesLayout.setFocusable(true);
                        DpadFocusListener.this.host.home.refreshLayout.setFocusable(true);
                        DpadFocusListener.this.host.home.speedtestLayout.setFocusable(true);
                        DpadFocusListener.this.host.home.settingsLayout.setFocusable(true);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always returns false, so the key still goes on to normal handling.
        return false;
    }
}
