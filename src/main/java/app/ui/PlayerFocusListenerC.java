/*
 * Focus listener for the series player that shows the back tooltip only while the back icon is
 * focused.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

public final class PlayerFocusListenerC implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public PlayerFocusListenerC(IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon's own focus state is tested instead of hasFocus; INVISIBLE keeps the tooltip's
        // layout space reserved.
        if (activity.movieBackIcon.isFocused()) {
            activity.backTooltip.setVisibility(View.VISIBLE);
        } else {
            activity.backTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
