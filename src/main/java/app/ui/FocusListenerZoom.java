/*
 * Shows the player's aspect tooltip while zoomButton is focused and hides it otherwise. It checks
 * the button itself, not the hasFocus argument, and INVISIBLE keeps the tooltip's space.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerZoom implements View.OnFocusChangeListener{

	public final ExoTvSeriesPlayerActivity activity;

	public FocusListenerZoom(ExoTvSeriesPlayerActivity a){
		activity=a;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		if(activity.zoomButton.isFocused()){
				activity.aspectTooltip.setVisibility(View.VISIBLE);
			}else{
				activity.aspectTooltip.setVisibility(View.INVISIBLE);
			}
		
	}
}
