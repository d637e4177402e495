package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.SettingActivity;

/**
 * View.OnKeyListener → moves focus back to the settings list when DPAD-left is pressed.
 */
public final class SettingKeyListener implements View.OnKeyListener {
    /**
     * Used only to reach the hosting activity through owner.getActivity(); that activity must be a
     * SettingActivity or the cast in onKey throws.
     */
    public final ClearCacheFragment owner;
    public SettingKeyListener(ClearCacheFragment owner) { this.owner = owner; }

    @Override
    public final boolean onKey(View v, int i, KeyEvent keyEvent) {
        // on DPAD-left press, move focus to the settings list
        if (i != KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            // Other keys and key-up events pass through untouched.
            return false;
        }
        ((SettingActivity) owner.getActivity()).requestListFocus();
        // Returning false leaves the event unconsumed, so the default focus handling still runs
        // after the list asks for focus.
        return false;
    }
}
