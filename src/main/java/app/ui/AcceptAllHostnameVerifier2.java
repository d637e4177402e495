package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier that checks the host with the platform's default verifier.
 */
public final class AcceptAllHostnameVerifier2 implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // A null hostname is rejected before the default verifier sees it; every other host gets
        // the platform's standard check.
        return hostname != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
