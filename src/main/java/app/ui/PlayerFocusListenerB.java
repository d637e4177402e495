/*
 * Focus listener for the series player that shows the menu tooltip while the menu button holds
 * focus and hides it otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.media.alriyadtifi.IjkTvSeriesPlayerActivity;

public final class PlayerFocusListenerB implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public PlayerFocusListenerB(IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The menu button itself is checked rather than the hasFocus argument, so the result does
        // not depend on which view fired the event.
        if (activity.menuButton.isFocused()) {
            activity.menuTooltip.setVisibility(View.VISIBLE);
        } else {
            activity.menuTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
