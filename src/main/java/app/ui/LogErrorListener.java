package app.ui;

import app.common.HttpRequests;
import app.common.NetworkError;

/**
 * Only logs the failure; the caller gets no retry or message.
 */
public final class LogErrorListener implements HttpRequests.ErrorListener {

    @Override
    public void onErrorResponse(NetworkError error) {
        error.printStackTrace();
    }
}
