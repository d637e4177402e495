/*
 * Verifies a host name against the session by returning the verdict of the platform's default
 * HttpsURLConnection verifier, which is captured once when the class loads.
 */
package com.media.alriyadtifi.OldLiveTv;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String str, SSLSession sSLSession) {
        return PLATFORM_VERIFIER.verify(str, sSLSession);
    }
}
