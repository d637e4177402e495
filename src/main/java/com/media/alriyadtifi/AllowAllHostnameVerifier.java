/*
 * Checks hostnames for the OkHttp clients built by the player: each verify call is answered by the
 * platform's default HTTPS hostname verifier, and its result is returned unchanged.
 */
package com.media.alriyadtifi;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
