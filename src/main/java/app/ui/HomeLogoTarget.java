package app.ui;

import android.graphics.drawable.Drawable;

import com.media.alriyadtifi.R;

/**
 * Paints the loaded image behind topLayout; on failure the setting background colour is shown.
 */
public final class HomeLogoTarget extends z1.c_2 {

		public final HomeBackButtonListener owner;

		public HomeLogoTarget(HomeBackButtonListener o){
			owner=o;
		}

		/**
		 * Error and clear callbacks both fall back to the plain colour.
		 */
		@Override
		public void e(Drawable errorDrawable)
		{
			owner.activity.topLayout.setBackgroundColor(owner.activity.getColor(R.color.colorSettingBackground));

		}


		@Override
		public void g(Object result, a2.d transition)
		{
			Drawable bmpDrawable = (Drawable) result;
			owner.activity.topLayout.setBackground(bmpDrawable);
		}

		/**
		 * No placeholder is shown while loading.
		 */
		@Override
		public void k(Drawable placeholder)
		{
		}

		@Override
		public void i(Drawable errorDrawable)
		{
			owner.activity.topLayout.setBackgroundColor(owner.activity.getColor(R.color.colorSettingBackground));
		}
}
