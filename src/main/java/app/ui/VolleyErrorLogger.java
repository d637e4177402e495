package app.ui;

/**
 * Volley error callback that only logs; it changes no UI state.
 */
public final class VolleyErrorLogger implements a1.s_2.a_2 {

    public VolleyErrorLogger() {
    }

    @Override
    public final void a(final a1.u_2 error) {
        // Logs under the tag "mylog".
        a1.q_2.k(error, a1.o.c("Volley error : "), "mylog");
    }
}
