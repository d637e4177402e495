/*
 * Long press on the keyboard's w key: when the control's keyW text equals "w", it commits an
 * upper-case W through the input connection. Both paths return true, so the long press is consumed
 * and no click follows.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyWLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(this.control.keyW, "w")) {
            this.control.inputConnection.commitText("W", 1);
            return true;
        }
        return true;
    }

    public KeyWLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        this.control = fullKeyboardParentControl;
    }
}
