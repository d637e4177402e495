/*
 * Volley error callback for the category screen that hands each failure to StringUtils.logError
 * under the mylog tag.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.StringUtils;

public final class HideCatErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "mylog");
    }
}
