/*
 * Long-pressing the n key commits an uppercase N, but only when textEquals reports that its label
 * equals "n".
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyNLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;
    public KeyNLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        control = fullKeyboardParentControl;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(control.keyN, "n")) {
            control.inputConnection.commitText("N", 1);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
