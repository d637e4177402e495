package app.seasondetail;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import c1.c_2;
import c1.h_2;

import i1.l;

import java.util.ArrayList;

// Loads the poster image asynchronously
public final class PosterLoader implements Runnable {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public PosterLoader(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When posters are disabled, nothing is requested and the views keep their current
        // visibility.
        if (!activity.posterEnabled) return;
        try {
            // The request is built from the poster URL and sized 500 by 200 before it is attached
            // to the image view.
            h_2 posterPlaceholderPlainRequest = (h_2) ((h_2) c_2.c(activity).c(activity).n(activity.posterUrl).f(l.c)).j(500, 200);
            y1.d t = new y1.d<Drawable>() {
                @Override
                public void a() {
                }

                // On success the image is shown and the text fallback is cleared and hidden. The
                // drawable itself is not used here.
                @Override
                public void b(Object obj) {
                    Drawable drawable = (Drawable) obj;
                    activity.posterImageView.setVisibility(View.VISIBLE);
                    activity.posterTextView.setText("");
                    activity.posterTextView.setVisibility(View.GONE);
                }
            };
            // The listener list is replaced rather than appended to, so only this callback is
            // registered for the request.
            posterPlaceholderPlainRequest.I = null;
            (posterPlaceholderPlainRequest.I = new ArrayList()).add(t);
            posterPlaceholderPlainRequest.y(activity.posterImageView);
        } catch (Exception e) {
            // If building the request throws, the series name is shown as text in place of the
            // image.
            e.printStackTrace();
            activity.posterImageView.setVisibility(View.GONE);
            activity.posterTextView.setVisibility(View.VISIBLE);
            activity.posterTextView.setText(activity.seriesInfo.name);
        }
    }
}
