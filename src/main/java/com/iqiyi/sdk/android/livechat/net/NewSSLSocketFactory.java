/*
 * Builds TLS sockets from its own SSLContext, which is set up with the platform's default trust
 * managers, and checks the host name of every socket it layers over an existing connection.
 */
package com.iqiyi.sdk.android.livechat.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class NewSSLSocketFactory extends SSLSocketFactory {
	/**
	 * getInstance throws NoSuchAlgorithmException when TLS is unavailable, which the constructor
	 * declares; the constructor then initialises this context.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public NewSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// 使用系统默认的证书校验
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps the connected socket in TLS for the given host and port. The hostname verifier set
		// on this factory then checks the peer and throws if the name does not match.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
