/*
 * Long-pressing the x key commits a capital X, provided the key still shows a lower-case x.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * View.OnLongClickListener → long-press on x → types 'X' (upper-case).
 */
public final class XKeyLongClick implements View.OnLongClickListener {
    public final FullKeyboardParentControl parent;
    public XKeyLongClick(FullKeyboardParentControl p) { this.parent = p; }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press even when nothing was typed, so no click follows.
        if (StringUtils.textEquals(parent.keyX, "x")) {
            parent.inputConnection.commitText("X", 1);
        }
        return true;
    }
}
