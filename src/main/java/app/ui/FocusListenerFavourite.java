/*
 * Shows the series player's favourite tooltip while its favourite icon holds focus, and hides it
 * otherwise, on each focus change of the view it is set on.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;

public final class FocusListenerFavourite implements View.OnFocusChangeListener{

	public final ExoTvSeriesPlayerActivity activity;

	public FocusListenerFavourite(ExoTvSeriesPlayerActivity a){
		activity=a;
	}

	/**
	 * Tooltip follows favouriteIcon's focus, not the hasFocus argument.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		if(activity.favouriteIcon.isFocused()){
			activity.favTooltip.setVisibility(View.VISIBLE);
		}else{
			activity.favTooltip.setVisibility(View.INVISIBLE);
		}
	}
}
