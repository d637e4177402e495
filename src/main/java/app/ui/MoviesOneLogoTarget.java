package app.ui;

import android.graphics.drawable.Drawable;

import com.media.alriyadtifi.MoviesOneSingleActivity;

/**
 * Sets the loaded image as topLayout's background; on error applyBackground provides the fallback.
 */
public final class MoviesOneLogoTarget extends z1.c_2 {
    
	public final MoviesOneSingleActivity activity;
    
     public MoviesOneLogoTarget(MoviesOneSingleActivity a){
         activity=a;
    }

	@Override
	public void e(Drawable errorDrawable)
	{
        activity.applyBackground();
	}

	/**
	 * Placeholder and the i callback leave the background unchanged.
	 */
	@Override
	public void k(Drawable placeholder)
	{}

	@Override
	public void g(Object result, a2.d transition)
	{
		Drawable bmpDrawable = (Drawable) result;
		activity.topLayout.setBackground((Drawable)bmpDrawable);
	}

	@Override
	public void i(Drawable errorDrawable)
	{}
}
