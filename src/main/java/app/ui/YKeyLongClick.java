/*
 * Long-pressing the y key commits a capital Y, provided the key still shows a lower-case y.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

/**
 * View.OnLongClickListener → long-press on y → types 'Y' (upper-case).
 */
public final class YKeyLongClick implements View.OnLongClickListener {
    public final FullKeyboardParentControl parent;
    public YKeyLongClick(FullKeyboardParentControl p) { this.parent = p; }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press even when nothing was typed, so no click follows.
        if (StringUtils.textEquals(parent.keyY, "y")) {
            parent.inputConnection.commitText("Y", 1);
        }
        return true;
    }
}
