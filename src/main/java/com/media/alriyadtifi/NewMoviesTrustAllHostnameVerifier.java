/*
 * A hostname verifier that captures the platform's default HttpsURLConnection verifier once, when
 * the class loads. It passes every check straight to that verifier and returns its answer
 * unchanged.
 */
package com.media.alriyadtifi;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class NewMoviesTrustAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
