/*
 * Shows the series player's back tooltip while its back icon holds focus, and hides it otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class ButtonFocusListener implements View.OnFocusChangeListener {

    public final ExoTvSeriesPlayerActivity activity;

    public ButtonFocusListener(final ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean focus) {
        // The check reads the back icon's own focus, not the view or flag passed in, so the result
        // is the same whichever view this listener is attached to.
        if (this.activity.playerBackIcon.isFocused()) {
            this.activity.backTooltip.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE hides the tooltip but keeps its layout space.
        this.activity.backTooltip.setVisibility(View.INVISIBLE);
    }
}
