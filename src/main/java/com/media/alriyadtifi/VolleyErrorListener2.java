/*
 * Error listener that logs each Volley failure, prefixed with "Volley error : ", under a different
 * log tag than VolleyErrorListener.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorListener2 implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        StringUtils.logError(error,
                StringUtils.newBuilder("Volley error : "), "ExoNewMoviesPlayerAct");
    }
}
