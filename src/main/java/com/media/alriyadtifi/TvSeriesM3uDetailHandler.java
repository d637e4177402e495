package com.media.alriyadtifi;

import com.android.volley.Response;

/**
 * Reply handler of the series info request of TvSeriesM3uDetailActivity; the season and episode
 * listeners it sets reach the activity through it.
 */
public abstract class TvSeriesM3uDetailHandler implements Response.Listener<String> {
    /**
     * Final, so a handler stays bound to the activity passed to its constructor.
     */
    public final TvSeriesM3uDetailActivity activity;

    public TvSeriesM3uDetailHandler(TvSeriesM3uDetailActivity activity) {
        this.activity = activity;
    }
}
