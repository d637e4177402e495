package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

/**
 * A long press commits "D" only when a1.o.f accepts keyD with "d".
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

        if(a1.o.f(control.keyD, ele))
        {
            control.inputConnection.commitText("D", 1);
        }

        return true;
    }
}
