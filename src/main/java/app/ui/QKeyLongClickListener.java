/*
 * Long-pressing the key types a capital Q into the keyboard's input connection, but only while the
 * control's qKeys value matches a lowercase q by StringUtils.textEquals.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class QKeyLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    public QKeyLongClickListener(FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (StringUtils.textEquals(control.qKeys, "q"))
            control.inputConnection.commitText("Q", 1);
        // Returning true consumes the long press even when nothing was typed, and commitText with
        // 1 leaves the cursor after the letter.
        return true;
    }
}
