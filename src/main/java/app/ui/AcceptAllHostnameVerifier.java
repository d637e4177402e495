/*
 * Checks HTTPS host names by handing every call to the platform's default verifier, so the answer
 * is whatever that verifier decides.
 */
package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the class loads, so a default set later through HttpsURLConnection is not
     * picked up.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * @param hostname 호스트명
     * @param session 세션
     */
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
