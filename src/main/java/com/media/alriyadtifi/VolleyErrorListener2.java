package com.media.alriyadtifi;

import a1.o;
import a1.q_2;
import a1.s_2;
import a1.u_2;

/**
 * Logs request failures under the player's tag; nothing is shown on screen.
 */
public final class VolleyErrorListener2 implements s_2.a_2 {
    @Override
    public void a(u_2 error) {
        q_2.k(error,
                o.c("Volley error : "), "ExoNewMoviesPlayerAct");
    }
}
