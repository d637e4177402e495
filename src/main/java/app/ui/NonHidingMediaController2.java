/*
 * Media controller built with fast-forward and rewind buttons, whose show() hides it at once, so
 * it never stays on screen.
 */
package app.ui;

import android.content.Context;
import android.widget.MediaController;

public final class NonHidingMediaController2 extends MediaController {
    public NonHidingMediaController2(Context context) {
        super(context, true);
    }

    @Override
    public final void show() {
        hide();
    }
}
