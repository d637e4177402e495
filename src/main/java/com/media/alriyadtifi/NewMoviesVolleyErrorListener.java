/*
 * A Volley error listener that passes each failed request's error to StringUtils.logError, with a
 * "Volley error : " prefix builder and a fixed log tag.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NewMoviesVolleyErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "ExoNewMoviesPlayerAct");
    }
}
