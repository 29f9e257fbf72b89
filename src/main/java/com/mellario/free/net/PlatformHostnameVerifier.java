/*
 * Delegates HTTPS hostname checks to the default verifier captured when this class loaded.
 */
package com.mellario.free.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Read before any instance is installed as the default, so it holds the prior default rather
	 * than an instance of this class.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();
	
	private HttpHelper owner = null;
	
	PlatformHostnameVerifier(HttpHelper owner) {
	}
	
	public final boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
