package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * This listener holds no activity reference, so it keeps no screen alive after that screen closes.
 */
public final class MoviesErrorListener
implements Response.ErrorListener {
    public MoviesErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        a1.q_2.k(volleyError, a1.o.c("Volley error : "), "MoviesMobileActivity");
    }
}
