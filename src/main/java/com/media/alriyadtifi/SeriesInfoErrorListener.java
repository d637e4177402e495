/*
 * Logs a failed Volley request under the detail screen's log tag; it shows nothing to the user.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

public final class SeriesInfoErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse( VolleyError error ) {
        Log.d( "MoviesVivaDramaDetailAc", "Volley error : " + error );
    }
}
