/*
 * Keeps the audio tooltip in step with focus on the player's audio-track icon, showing it only
 * while that icon is focused.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

/**
 * Focus listener that shows audioTooltip while the audioTrackIcon has focus.
 */
public final class ControlsFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public ControlsFocusListener(IjkTvSeriesPlayerActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // The icon's own focus state decides, not the view or z passed in, so the tooltip follows
        // the audio icon whichever view fires this.
        if (activity.audioTrackIcon.isFocused()) {
            activity.audioTooltip.setVisibility(View.VISIBLE);
        } else {
            activity.audioTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
