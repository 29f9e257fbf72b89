/*
 * Builds an Apache HttpClient with 20 s connect and 30 s read timeouts and a single-connection
 * manager whose https scheme uses TlsSocketFactory. That factory opens a plain socket, connects
 * it, then wraps it with the platform's default SSL socket factory, turning on HTTPS endpoint
 * identification so the certificate must match the host name, and completes the handshake before
 * returning.
 */
package com.yy.pay.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP client of the upgrade check. HTTPS goes through the platform's default TLS socket
 * factory with the host name checked, not through org.apache.http.conn.ssl, which the platform
 * holds in an older form.
 */
public final class HttpUtil {
	/**
	 * Milliseconds, as RequestConfig expects.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The connection manager may pass a socket from createSocket or none; either way an
			// unconnected plain socket is used.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			// Connecting in plain TCP first lets connectTimeout bound the connect; TLS is then
			// layered on the same socket.
			sock.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed so the certificate check compares
			// against the name rather than the IP.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose true: closing the TLS socket also closes the plain one beneath it.
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target,
					port, true);
			SSLParameters params = ssl.getSSLParameters();
			// Turns on host name checking, which a socket made this way does not do by default.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshaking here makes TLS failures surface as an IOException from connectSocket
			// instead of on the first write.
			ssl.startHandshake();
			return ssl;
		}
	}

	public static HttpClient createClient(Context context) {
		// The socket timeout bounds each wait for data, not the whole request.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(READ_TIMEOUT)
				.build();
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory()).build()))
				.setDefaultRequestConfig(config).build();
	}
}
