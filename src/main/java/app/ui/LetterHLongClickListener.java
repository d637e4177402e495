/*
 * On a long press of the H key, types an uppercase "H" through the keyboard's input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class LetterHLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl keyboard;

    @Override
    public boolean onLongClick(View v) {
        String ch = "h";
        // Text is committed only while the key shows lowercase "h". Otherwise nothing is typed,
        // but returning true still consumes the long press.
        if (StringUtils.textEquals(keyboard.keyH, ch)) {
            ch = "H";
            keyboard.inputConnection.commitText(ch, 1);

        }
        return true;
    }

    public LetterHLongClickListener(FullKeyboardParentControl keyboard) {
        this.keyboard = keyboard;
    }
}
