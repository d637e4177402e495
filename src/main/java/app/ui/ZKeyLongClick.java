package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;

/**
 * View.OnLongClickListener → long-press on z → types 'Z' (upper-case).
 */
public final class ZKeyLongClick implements View.OnLongClickListener {
    public final FullKeyboardParentControl parent;
    public ZKeyLongClick(FullKeyboardParentControl p) { this.parent = p; }

    @Override
    public final boolean onLongClick(View v) {
        // Only commits when the key currently shows lower-case "z"; always consumes the press.
        if (a1.o.f(parent.keyZ, "z")) {
            parent.inputConnection.commitText("Z", 1);
        }
        return true;
    }
}
