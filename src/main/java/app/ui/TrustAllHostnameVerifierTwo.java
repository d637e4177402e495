/*
 * Hostname check that passes each host and session to the HttpsURLConnection default verifier and
 * returns its answer unchanged.
 */
package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class TrustAllHostnameVerifierTwo implements HostnameVerifier {

	/**
	 * This verifier is read once when the class loads, so a later setDefaultHostnameVerifier call
	 * does not affect this class.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

}
