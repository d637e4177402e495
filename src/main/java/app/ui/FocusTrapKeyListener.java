package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps the focus on a button of the live player's top bar: DPAD left, right and up are consumed.
 */
public final class FocusTrapKeyListener implements View.OnKeyListener {

    public final Activity activity;

    public FocusTrapKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down of left, right and up is consumed. Key-ups and DPAD down pass through, so
        // down is the way out.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP;
        }
        return false;
    }
}
