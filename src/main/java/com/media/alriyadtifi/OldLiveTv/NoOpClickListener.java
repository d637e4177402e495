/*
 * Click listener that accepts a click and changes no state.
 */
package com.media.alriyadtifi.OldLiveTv;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // No-op
    }
}
