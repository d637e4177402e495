/*
 * Shows the player's menu tooltip only while the menu button holds focus, reading that button's
 * focus state rather than the hasFocus argument.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerMenu implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;
    public FocusListenerMenu(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        activity.menuTooltip.setVisibility(activity.menuButton.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
