/*
 * Long-pressing the key types a capital A into the keyboard's input connection, but only while the
 * control's aKeys value matches a lowercase a by StringUtils.textEquals.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class ALKeyLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    public ALKeyLongClickListener(FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (StringUtils.textEquals(control.aKeys, "a"))
            control.inputConnection.commitText("A", 1);
        // Returning true consumes the long press even when nothing was typed, and commitText with
        // 1 leaves the cursor after the letter.
        return true;
    }
}
