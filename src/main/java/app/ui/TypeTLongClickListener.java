/*
 * On long press, types a capital T through the keyboard's input connection when the control's
 * buffer holds "t".
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class TypeTLongClickListener implements View.OnLongClickListener {

    public final FullKeyboardParentControl control;

    public TypeTLongClickListener(final FullKeyboardParentControl control) {
        this.control = control;
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (StringUtils.textEquals(this.control.buffer, "t")) {
            // commitText with 1 places the cursor after the inserted letter.
            this.control.inputConnection.commitText("T", 1);
        }
        // Returns true in every case, which consumes the long press so no click follows it.
        return true;
    }
}
