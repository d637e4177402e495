/*
 * On long press, types a capital U through the keyboard's input connection when the control's
 * altBuffer holds "u".
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class TypeULongClickListener implements View.OnLongClickListener {

    public final FullKeyboardParentControl control;

    public TypeULongClickListener(final FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (StringUtils.textEquals(this.control.altBuffer, "u")) {
            // The cursor argument 1 leaves the cursor just after the committed letter.
            this.control.inputConnection.commitText("U", 1);
        }
        // Always true, so the long press is consumed even when nothing was typed.
        return true;
    }
}
