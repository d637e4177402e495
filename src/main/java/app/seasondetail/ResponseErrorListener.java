package app.seasondetail;

import a1.s_2;
import a1.u_2;

// Listener for error responses
public final class ResponseErrorListener implements s_2.a_2 {
    @Override
    public void a(u_2 error) {
        // Errors are only printed. No message reaches the user and no retry happens.
        error.printStackTrace();
    }
}
