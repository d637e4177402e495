package com.media.alriyadtifi;

import a1.o;
import a1.q_2;
import a1.s_2;
import a1.u_2;

/**
 * Logs request failures under the detail activity's tag; the user sees no message.
 */
public final class VolleyErrorListener implements s_2.a_2 {
    @Override
    public void a(u_2 error) {

        q_2.k(error,
                o.c("Volley error : "), "MoviesVivaDramaDetailAc");
    }
}
