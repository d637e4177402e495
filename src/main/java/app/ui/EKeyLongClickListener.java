/*
 * Long press handler for the keyboard's E key: while the key reads "e" it types a capital "E" into
 * the current input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class EKeyLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl keyboard;

    public EKeyLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        this.keyboard = fullKeyboardParentControl;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(this.keyboard.keyE, "e")) {
            this.keyboard.inputConnection.commitText("E", 1);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
