package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity2;

public final class SearchFocusListener2 implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity2 activity;

    public SearchFocusListener2(ExoTvSeriesPlayerActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Shows the subtitle tooltip only while the subtitle icon has focus.
        activity.subtitleTooltipImage.setVisibility(
                activity.movieSubtitleIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
