/*
 * A hostname verifier that captures the platform's default HttpsURLConnection verifier when the
 * class loads. Each verify call is delegated to that captured verifier, and its result is returned
 * as is.
 */
package com.media.alriyadtifi;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class TvSeriesTrustAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public TvSeriesTrustAllHostnameVerifier() {
    }

    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        return PLATFORM_VERIFIER.verify(str, sSLSession);
    }
}
