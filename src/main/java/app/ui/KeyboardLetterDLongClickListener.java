/*
 * Long-press handler for the D key of the full on-screen keyboard, committing through the
 * control's input connection.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * A long press commits "D" only when StringUtils.textEquals accepts keyD with "d".
 */
public final class KeyboardLetterDLongClickListener implements View.OnLongClickListener
{
    public final FullKeyboardParentControl control;

    public KeyboardLetterDLongClickListener(FullKeyboardParentControl activity)
    {
        this.control = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        String ele = "d";

        if(StringUtils.textEquals(control.keyD, ele))
        {
            control.inputConnection.commitText("D", 1);
        }

        // The long press is always reported as consumed, committed or not, so Android does not
        // also fire a click.
        return true;
    }
}
