package app.ui;

import app.common.HttpRequests;
import app.common.NetworkError;

/**
 * Only prints the error; nothing else is done.
 */
public final class TraceErrorListener implements HttpRequests.ErrorListener {
    @Override
    public void onErrorResponse(NetworkError error) {
        error.printStackTrace();
    }
}
