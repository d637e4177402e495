/*
 * Long-pressing the o key commits an uppercase O, but only when textEquals reports that its label
 * equals "o".
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyOLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;
    public KeyOLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        control = fullKeyboardParentControl;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(control.keyO, "o")) {
            control.inputConnection.commitText("O", 1);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
