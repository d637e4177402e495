/*
 * Hostname verifier that passes every check to the platform default verifier. That verifier is
 * captured once when the class loads, so a default set later is not used.
 */
package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PermissiveHostnameVerifier implements HostnameVerifier{

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session){
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
