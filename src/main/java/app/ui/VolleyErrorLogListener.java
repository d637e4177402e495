package app.ui;

/**
 * Logs request errors under the tag "mylog" with a "Volley error : " prefix.
 */
public final class VolleyErrorLogListener implements a1.s_2.a_2 {
    @Override
    public final void a(a1.u_2 volleyError) {
        a1.q_2.k(volleyError, a1.o.c("Volley error : "), "mylog");
    }
}
