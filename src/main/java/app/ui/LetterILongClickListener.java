package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

import app.common.StringUtils;

public final class LetterILongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl keyboard;

    @Override
    public boolean onLongClick(View v) {
        String ch = "i";
        // Text is committed only while the key shows lowercase "i". Otherwise nothing is typed,
        // but returning true still consumes the long press.
        if (StringUtils.textEquals(keyboard.keyI, ch)) {
            ch = "I";
            keyboard.inputConnection.commitText(ch, 1);

        }
        return true;
    }

    public LetterILongClickListener(FullKeyboardParentControl keyboard) {
        this.keyboard = keyboard;
    }
}
