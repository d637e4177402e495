/*
 * Loads the series poster from activity.posterUrl into logoView with Glide, resized to 500x200 and
 * caching the decoded resource on disk. It does nothing unless activity.resumed is true. A
 * successful load shows the logo and hides the text name. An exception while the request is being
 * built falls back to showing the series name as text.
 */
package app.seasondetail;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

// Loads the poster image asynchronously
public final class PosterLoader implements Runnable {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public PosterLoader(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.resumed) return;
        try {
            RequestBuilder<Drawable> posterPlaceholderPlainRequest = Glide.with(activity).load(activity.posterUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(500, 200);
            RequestListener<Drawable> t = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide, and logoView and nameView
                    // keep their current visibility.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Drawable drawable = (Drawable) obj;
                    activity.logoView.setVisibility(View.VISIBLE);
                    activity.nameView.setText("");
                    activity.nameView.setVisibility(View.GONE);
                    // Returning false lets Glide still put the drawable into logoView after the
                    // views are switched.
                    return false;
                }
            };
            posterPlaceholderPlainRequest.listener(t);
            posterPlaceholderPlainRequest.into(activity.logoView);
        } catch (Exception e) {
            // This catch only covers exceptions thrown while the request is built and started;
            // failures during the async load go to onLoadFailed.
            e.printStackTrace();
            activity.logoView.setVisibility(View.GONE);
            activity.nameView.setVisibility(View.VISIBLE);
            activity.nameView.setText(activity.seriesInfo.name);
        }
    }
}
