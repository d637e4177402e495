/*
 * Glide target that paints HomeActivity's topLayout: black while a load starts or fails, and the
 * loaded drawable once it is ready.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public final class HomeBackgroundTarget extends CustomTarget<Drawable> {
    public final HomeActivity activity;

    public HomeBackgroundTarget(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // Both onLoadFailed and onLoadStarted set a plain black background.
        activity.topLayout.setBackgroundColor(activity.getColor(R.color.colorBlack));
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {
        activity.topLayout.setBackgroundColor(activity.getColor(R.color.colorBlack));
    }

    /**
     * onResourceReady replaces the background with the loaded drawable.
     */
    @Override
    public final void onResourceReady(Drawable object, Transition<? super Drawable> transition) {
        // The cast is redundant; the parameter is already a Drawable.
        Drawable drawable = (Drawable) object;
        activity.topLayout.setBackground(drawable);
    }
}
