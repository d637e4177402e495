/*
 * Long-pressing the z key commits a capital Z, provided the key still shows a lower-case z.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * View.OnLongClickListener → long-press on z → types 'Z' (upper-case).
 */
public final class ZKeyLongClick implements View.OnLongClickListener {
    public final FullKeyboardParentControl parent;
    public ZKeyLongClick(FullKeyboardParentControl p) { this.parent = p; }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press even when nothing was typed, so no click follows.
        if (StringUtils.textEquals(parent.keyZ, "z")) {
            parent.inputConnection.commitText("Z", 1);
        }
        return true;
    }
}
