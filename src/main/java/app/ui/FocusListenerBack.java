/*
 * Shows the player's back tooltip only while the back icon holds focus, reading that icon's focus
 * state rather than the hasFocus argument.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerBack implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;
    public FocusListenerBack(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        activity.backTooltip.setVisibility(activity.playerBackIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
