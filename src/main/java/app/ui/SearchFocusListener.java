package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity2;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity2 activity;

    public SearchFocusListener(ExoTvSeriesPlayerActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Shows the audio tooltip only while the audio track icon has focus, regardless of which
        // view's focus changed.
        activity.audioTooltipImage.setVisibility(
                activity.movieAudioTrackIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
