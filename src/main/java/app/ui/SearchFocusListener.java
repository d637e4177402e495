/*
 * Shows the audio tooltip while the audio-track icon has focus and hides it otherwise.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public SearchFocusListener(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Reads the icon's own focus state, not the callback's view or flag; INVISIBLE keeps the
        // tooltip's space in the layout.
        activity.audioTooltip.setVisibility(
                activity.audioTrackIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
