/*
 * Shows the aspect tooltip while the zoom button has focus and hides it otherwise.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class SearchFocusListener3 implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public SearchFocusListener3(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Reads the button's own focus state, not the callback's view or flag; INVISIBLE keeps the
        // tooltip's space in the layout.
        activity.aspectTooltip.setVisibility(
                activity.zoomButton.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
