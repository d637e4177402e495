package com.media.alriyadtifi;

import network.HttpRequests;
import network.NetworkError;
import network.StringUtils;
import network.StringUtils2;

/**
 * Logs failed live-category requests under the "mylog" tag.
 */
public final class HideCatErrorListener implements HttpRequests.ErrorListener {
    @Override
    public void onErrorResponse(NetworkError error) {
        StringUtils2.logError(error, StringUtils.newBuilder("Volley error : "), "mylog");
    }
}
