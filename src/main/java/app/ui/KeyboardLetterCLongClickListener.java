/*
 * Long-press handler for the C key of the full on-screen keyboard, writing through the control's
 * input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * A long press commits "C" only when StringUtils.textEquals accepts keyC with "c".
 */
public final class KeyboardLetterCLongClickListener implements View.OnLongClickListener
{
    public final FullKeyboardParentControl control;

    public KeyboardLetterCLongClickListener(FullKeyboardParentControl activity)
    {
        this.control = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        String ele = "c";

        if(StringUtils.textEquals(control.keyC, ele))
        {
            control.inputConnection.commitText("C", 1);
        }

        // Returning true consumes every long press, even when nothing was committed, so no normal
        // click follows it.
        return true;
    }
}
