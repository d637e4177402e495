/*
 * Long-pressing the key types a capital S into the keyboard's input connection, but only while the
 * control's sKeys value matches a lowercase s by StringUtils.textEquals.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class SKeyLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    public SKeyLongClickListener(FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (StringUtils.textEquals(control.sKeys, "s"))
            control.inputConnection.commitText("S", 1);
        // Returning true consumes the long press even when nothing was typed, and commitText with
        // 1 leaves the cursor after the letter.
        return true;
    }
}
