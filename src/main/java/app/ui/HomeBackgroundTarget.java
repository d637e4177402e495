package app.ui;

import android.graphics.drawable.Drawable;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public final class HomeBackgroundTarget extends z1.c_2 {
    public final HomeActivity activity;

    public HomeBackgroundTarget(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void k(Drawable drawable) {
    }

    @Override
    public final void e(Drawable drawable) {
        // Both e and i set a plain black background.
        activity.topLayout.setBackgroundColor(activity.getColor(R.color.colorBlack));
    }

    @Override
    public final void i(Drawable drawable) {
        activity.topLayout.setBackgroundColor(activity.getColor(R.color.colorBlack));
    }

    /**
     * g replaces the background with the supplied object, which must be a Drawable or the cast
     * throws ClassCastException.
     */
    @Override
    public final void g(Object object, a2.d transition) {
        Drawable drawable = (Drawable) object;
        activity.topLayout.setBackground(drawable);
    }
}
