package app.ui;

/**
 * Request error handler that only prints the stack trace.
 */
public final class ErrorPrintListener implements a1.s_2.a_2 {
    @Override
    public final void a(a1.u_2 error) {
        error.printStackTrace();
    }
}
