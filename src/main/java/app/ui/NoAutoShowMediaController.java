package app.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * A {@link MediaController} subclass that never shows itself.
 */
public final class NoAutoShowMediaController extends MediaController {

    /**
     * The second argument marks the controller as using fast-forward and rewind buttons.
     */
    public NoAutoShowMediaController(final Context context) {
        super(context, true);
    }

    @Override
    public final void show() {
        // Every show request turns into a hide, so the controller stays hidden even on touch.
        hide();
    }
}
