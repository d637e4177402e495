/*
 * Long-pressing the p key commits an uppercase P, but only when textEquals reports that its label
 * equals "p".
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyPLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;
    public KeyPLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        control = fullKeyboardParentControl;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(control.keyP, "p")) {
            control.inputConnection.commitText("P", 1);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
