package com.media.alriyadtifi;

import com.android.volley.Response;

/**
 * Reply handler of the series info request of TvSeriesMobileDetailActivity; the season and episode
 * listeners it sets reach the activity through it.
 */
public abstract class TvSeriesMobileDetailHandler implements Response.Listener {
    /**
     * Final, so a handler stays bound to the activity passed to its constructor.
     */
    public final TvSeriesMobileDetailActivity activity;

    public TvSeriesMobileDetailHandler(TvSeriesMobileDetailActivity activity) {
        this.activity = activity;
    }
}
