/*
 * On a long press of the G key, types an uppercase "G" through the keyboard's input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class LetterGLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl keyboard;

    @Override
    public boolean onLongClick(View v) {
        String ch = "g";
        // Text is committed only while the key shows lowercase "g". Otherwise nothing is typed,
        // yet true is still returned, so the long press is consumed either way.
        if (StringUtils.textEquals(keyboard.keyG, ch)) {
            ch = "G";
            keyboard.inputConnection.commitText(ch, 1);

        }
        return true;
    }

    public LetterGLongClickListener(FullKeyboardParentControl keyboard) {
        this.keyboard = keyboard;
    }
}
