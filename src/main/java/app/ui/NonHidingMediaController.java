/*
 * Media controller whose show call hides it instead, so its controls are never displayed.
 */
package app.ui;

import android.content.Context;
import android.widget.MediaController;

public final class NonHidingMediaController extends MediaController {
    public NonHidingMediaController(Context context) {
        super(context, true);
    }

    @Override
    public final void show() {
        hide();
    }
}
