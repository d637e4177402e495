/*
 * On a left D-pad key-down, moves focus back to the host SettingActivity's list; the event is
 * never consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.SettingActivity;

public final class SettingsLeftKeyHandler implements View.OnKeyListener {

    /**
     * This fragment's host activity must be a SettingActivity, because onKey casts it.
     */
    public final HideCategoriesFragment fragment;

    public SettingsLeftKeyHandler(final HideCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) this.fragment.getActivity()).requestListFocus();
            // Both paths return false, so the view's own key handling still runs.
            return false;
        }
        return false;
    }
}
