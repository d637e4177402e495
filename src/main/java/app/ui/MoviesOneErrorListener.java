package app.ui;

/**
 * ErrorListener: logs the Volley error under the MoviesOneActivity tag.
 */
public final class MoviesOneErrorListener implements a1.s_2.a_2 {

    @Override
    public final void a(a1.u_2 error) {
        // Logs only, so the screen is not updated on failure.
        a1.q_2.k(error, a1.o.c("Volley error : "), "MoviesOneActivity");
    }
}
