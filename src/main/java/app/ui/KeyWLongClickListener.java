package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

/**
 * Long-pressing the W key types an upper-case "W".
 */
public final class KeyWLongClickListener implements View.OnLongClickListener {
    public final FullKeyboardParentControl control;

    @Override
    public final boolean onLongClick(View view) {
        // The press is always consumed, match or not.
        if (a1.o.f(this.control.keyW, "w")) {
            this.control.inputConnection.commitText("W", 1);
            return true;
        }
        return true;
    }

    public KeyWLongClickListener(FullKeyboardParentControl fullKeyboardParentControl) {
        this.control = fullKeyboardParentControl;
    }
}
