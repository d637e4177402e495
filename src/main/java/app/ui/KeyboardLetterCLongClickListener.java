package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

/**
 * A long press commits "C" only when a1.o.f accepts keyC with "c".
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

        if(a1.o.f(control.keyC, ele))
        {
            control.inputConnection.commitText("C", 1);
        }

        return true;
    }
}
