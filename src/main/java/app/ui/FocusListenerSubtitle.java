/*
 * Shows the player's subtitle tooltip while subtitleIcon is focused and hides it otherwise. It
 * checks the icon itself, not the hasFocus argument, and INVISIBLE keeps the tooltip's space.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerSubtitle implements View.OnFocusChangeListener{

    public final ExoTvSeriesPlayerActivity activity;

	public FocusListenerSubtitle(ExoTvSeriesPlayerActivity a){
		activity=a;
	}

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if(activity.subtitleIcon.isFocused()){
				activity.subtitleTooltip.setVisibility(View.VISIBLE);
			}else{
				activity.subtitleTooltip.setVisibility(View.INVISIBLE);
			}

    }
}
