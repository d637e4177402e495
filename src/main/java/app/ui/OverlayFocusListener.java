/*
 * Keeps the subtitle tooltip in step with focus on the player's subtitle icon, showing it only
 * while that icon is focused.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

/**
 * Focus listener that shows subtitleTooltip while the subtitleIcon has focus.
 */
public final class OverlayFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public OverlayFocusListener(IjkTvSeriesPlayerActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // The icon's own focus decides, not the view or z passed in, so the tooltip follows the
        // subtitle icon whichever view fires this.
        if (activity.subtitleIcon.isFocused()) {
            activity.subtitleTooltip.setVisibility(View.VISIBLE);
        } else {
            activity.subtitleTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
