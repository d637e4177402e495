/*
 * Glide target for MoviesOneSingleActivity: a loaded drawable becomes topLayout's background, and
 * a failed load falls back to the activity's applyBackground().
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.media.alriyadtifi.MoviesOneSingleActivity;

public final class MoviesOneLogoTarget extends CustomTarget<Drawable> {
    
	public final MoviesOneSingleActivity activity;
    
     public MoviesOneLogoTarget(MoviesOneSingleActivity a){
         activity=a;
    }

	@Override
	public void onLoadFailed(Drawable errorDrawable)
	{
        // In this target, applyBackground is reached only on failure. A successful load sets the
        // drawable directly.
        activity.applyBackground();
	}

	/**
	 * Clear and start callbacks leave the background unchanged.
	 */
	@Override
	public void onLoadCleared(Drawable placeholder)
	{}

	@Override
	public void onResourceReady(Drawable result, Transition<? super Drawable> transition)
	{
		Drawable bmpDrawable = (Drawable) result;
		activity.topLayout.setBackground((Drawable)bmpDrawable);
	}

	@Override
	public void onLoadStarted(Drawable errorDrawable)
	{}
}
