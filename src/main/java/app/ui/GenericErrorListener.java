package app.ui;

/**
 * ErrorListener: logs the Volley error under the "mylog" tag.
 */
public final class GenericErrorListener implements a1.s_2.a_2 {
    @Override
    public final void a(a1.u_2 error) {
        // Logs only under "mylog"; the caller gets no other reaction.
        a1.q_2.k(error, a1.o.c("Volley error : "), "mylog");
    }
}
