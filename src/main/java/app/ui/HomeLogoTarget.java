/*
 * Glide target that sets the loaded drawable as HomeActivity's topLayout background, reaching the
 * activity through the owning HomeBackButtonListener.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.media.alriyadtifi.R;

public final class HomeLogoTarget extends CustomTarget<Drawable> {

		public final HomeBackButtonListener owner;

		public HomeLogoTarget(HomeBackButtonListener o){
			owner=o;
		}

		/**
		 * Error and start callbacks both fall back to the plain colour.
		 */
		@Override
		public void onLoadFailed(Drawable errorDrawable)
		{
			owner.activity.topLayout.setBackgroundColor(owner.activity.getColor(R.color.colorSettingBackground));

		}


		/**
		 * The drawable stays as the background after a clear, because onLoadCleared does nothing.
		 */
		@Override
		public void onResourceReady(Drawable result, Transition<? super Drawable> transition)
		{
			Drawable bmpDrawable = (Drawable) result;
			owner.activity.topLayout.setBackground(bmpDrawable);
		}

		/**
		 * Nothing is held, so clearing does nothing.
		 */
		@Override
		public void onLoadCleared(Drawable placeholder)
		{
		}

		/**
		 * Painting the plain colour when loading starts replaces any earlier background. The
		 * colour shows until the image arrives and stays if the load fails.
		 */
		@Override
		public void onLoadStarted(Drawable errorDrawable)
		{
			owner.activity.topLayout.setBackgroundColor(owner.activity.getColor(R.color.colorSettingBackground));
		}
}
