package app.ui;

/**
 * ErrorListener: logs the Volley error under the TvSeriesMobileActivity tag.
 */
public final class TvSeriesErrorListener implements a1.s_2.a_2 {

    @Override
    public final void a(a1.u_2 error) {
        // Builds the "Volley error : " message from the error and logs it under the activity's
        // tag.
        a1.q_2.k(error, a1.o.c("Volley error : "), "TvSeriesMobileActivity");
    }
}
