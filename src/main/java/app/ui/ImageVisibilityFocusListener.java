package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

/**
 * Shows the aspect tooltip while the player's zoom button is focused and hides it otherwise.
 */
public final class ImageVisibilityFocusListener implements View.OnFocusChangeListener {

    public final IjkTvSeriesPlayerActivity activity;

    public ImageVisibilityFocusListener(IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The visibility follows the zoom button's focus, not hasFocus, so the same listener can
        // be attached to several views and still show the right state.
        if (activity.zoomButton.isFocused()) {
            activity.aspectTooltip.setVisibility(View.VISIBLE);
        } else {
            activity.aspectTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
