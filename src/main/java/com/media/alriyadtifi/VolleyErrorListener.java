/*
 * Error listener for loadSeriesInfo that logs each Volley failure, prefixed with "Volley error :
 * ", under the detail activity's log tag.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {

        StringUtils.logError(error,
                StringUtils.newBuilder("Volley error : "), "MoviesVivaDramaDetailAc");
    }
}
