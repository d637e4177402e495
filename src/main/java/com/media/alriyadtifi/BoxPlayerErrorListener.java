package com.media.alriyadtifi;

import network.HttpRequests;
import network.NetworkError;
import network.StringUtils;
import network.StringUtils2;

/**
 * Logs request failures under the tag "ExoNewMoviesPlayerAct".
 */
public final class BoxPlayerErrorListener implements HttpRequests.ErrorListener {

    @Override
    public void onErrorResponse(NetworkError error) {
        String TAG = "ExoNewMoviesPlayerAct";
        StringUtils2.logError(error, StringUtils.newBuilder("Volley error : "), TAG);
    }
}
