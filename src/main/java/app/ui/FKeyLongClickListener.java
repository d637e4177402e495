/*
 * Long press handler for the keyboard's F key: while the key reads "f" it types a capital "F" into
 * the current input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class FKeyLongClickListener implements View.OnLongClickListener {

    public final FullKeyboardParentControl keyboard;

    public FKeyLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        this.keyboard = fullKeyboardParentControl;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(this.keyboard.keyF, "f")) {
            this.keyboard.inputConnection.commitText("F", 1);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
