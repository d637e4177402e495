package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity2;

public final class SearchFocusListener3 implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity2 activity;

    public SearchFocusListener3(ExoTvSeriesPlayerActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Shows the aspect tooltip only while the zoom icon has focus.
        activity.aspectTooltipImage.setVisibility(
                activity.movieZoomIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
