/*
 * Long press on the keyboard's v key: when the control's keyV text equals "v", it commits an
 * upper-case V through the input connection. Both paths return true, so the long press is consumed
 * and no click follows.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyVLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    @Override
    public final boolean onLongClick(View view) {
        if (StringUtils.textEquals(this.control.keyV, "v")) {
            this.control.inputConnection.commitText("V", 1);
            return true;
        }
        return true;
    }

    public KeyVLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        this.control = fullKeyboardParentControl;
    }
}
