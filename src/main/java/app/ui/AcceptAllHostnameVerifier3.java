/*
 * Hands each host name and TLS session to the platform's default HttpsURLConnection hostname
 * verifier and returns its verdict unchanged.
 */
package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier3 implements HostnameVerifier {
    @Override
    public final boolean verify(String str, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, session);
    }
}
