/*
 * Shows the player's audio tooltip while audioTrackIcon is focused and hides it otherwise. It
 * checks the icon itself, not the hasFocus argument, and INVISIBLE keeps the tooltip's space.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerAudio implements View.OnFocusChangeListener{

	public final ExoTvSeriesPlayerActivity activity;

	public FocusListenerAudio(ExoTvSeriesPlayerActivity a){
		activity=a;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		if(activity.audioTrackIcon.isFocused()){
			activity.audioTooltip.setVisibility(View.VISIBLE);
		}else{
			activity.audioTooltip.setVisibility(View.INVISIBLE);
		}

	}
}
