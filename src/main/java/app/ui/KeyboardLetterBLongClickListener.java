package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

/**
 * A long press commits the upper-case letter, but only when a1.o.f accepts keyB with "b".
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

        if(a1.o.f(control.keyB, ele))
        {
            control.inputConnection.commitText("B", 1);
        }

        // Returning true consumes the long press, so no click follows.
        return true;
    }
}
