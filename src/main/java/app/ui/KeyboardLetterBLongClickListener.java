package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * A long press commits the upper-case letter, but only when StringUtils.textEquals accepts keyB with "b".
 */
public final class KeyboardLetterBLongClickListener implements View.OnLongClickListener
{
    public final FullKeyboardParentControl control;

    public KeyboardLetterBLongClickListener(FullKeyboardParentControl activity)
    {
        this.control = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        String ele = "b";

        if(StringUtils.textEquals(control.keyB, ele))
        {
            control.inputConnection.commitText("B", 1);
        }

        // Returning true consumes the long press, so no click follows.
        return true;
    }
}
