/*
 * Handles D-pad keys that a leanback grid leaves unhandled on the home screen. A left or right
 * key-down toggles the series selection on the host's activity. An up key-down makes the six top
 * menu layouts unfocusable for 300 ms. Key-up events and other keys are ignored. The event is
 * never consumed.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.media.alriyadtifi.HomeActivity;

public final class DpadFocusListener implements BaseGridView.OnUnhandledKeyListener {
    public final HomeCategoriesResponse host;

    public DpadFocusListener(HomeCategoriesResponse host) {
        this.host = host;
    }

    @Override
    public final boolean onUnhandledKey(KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            HomeActivity.toggleSeriesSelection(this.host.activity);
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // While unfocusable, none of the six menu layouts can take focus from the up
                // press. A Handler on the main looper turns all six back on after 300 ms. If a
                // layout is null, the exception is printed and the remaining ones keep their
                // state.
                this.host.activity.tvLayout.setFocusable(false);
                this.host.activity.movieLayout.setFocusable(false);
                this.host.activity.seriesLayout.setFocusable(false);
                this.host.activity.refreshLayout.setFocusable(false);
                this.host.activity.speedtestLayout.setFocusable(false);
                this.host.activity.settingsLayout.setFocusable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        DpadFocusListener.this.host.activity.tvLayout.setFocusable(true);
                        DpadFocusListener.this.host.activity.movieLayout.setFocusable(true);
                        DpadFocusListener.this.host.activity.seriesLayout.setFocusable(true);
                        DpadFocusListener.this.host.activity.refreshLayout.setFocusable(true);
                        DpadFocusListener.this.host.activity.speedtestLayout.setFocusable(true);
                        DpadFocusListener.this.host.activity.settingsLayout.setFocusable(true);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every branch returns false, so the grid's normal key handling still sees the event.
        return false;
    }
}
