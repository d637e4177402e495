/*
 * Volley error callback that passes each failure to StringUtils.logError with a "Volley error : "
 * prefix and the ExoNewMoviesPlayerAct tag.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.StringUtils;

public final class BoxPlayerErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        String TAG = "ExoNewMoviesPlayerAct";
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), TAG);
    }
}
