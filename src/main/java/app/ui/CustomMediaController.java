package app.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * Media controller that never stays visible: every show request hides it again.
 */
public final class CustomMediaController extends MediaController {
    /**
     * Calls hide instead, so the controller never appears.
     */
    @Override
    public void show() {
        hide();
    }

    public CustomMediaController(Context context) {
        // true makes it use fast-forward and rewind buttons.
        super(context, true);
    }
}
