/*
 * Long-pressing the key types a capital R into the keyboard's input connection, but only while the
 * control's rKeys value matches a lowercase r by StringUtils.textEquals.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class RKeyLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    public RKeyLongClickListener(FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (StringUtils.textEquals(control.rKeys, "r"))
            control.inputConnection.commitText("R", 1);
        // Returning true consumes the long press even when nothing was typed, and commitText with
        // 1 leaves the cursor after the letter.
        return true;
    }
}
