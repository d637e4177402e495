package app.ui;

import app.common.HttpRequests;
import app.common.NetworkError;

/**
 * Only prints the error; the request is not retried.
 */
public final class PrintErrorListener implements HttpRequests.ErrorListener {
    @Override
    public void onErrorResponse(NetworkError error) {
        error.printStackTrace();
    }
}
