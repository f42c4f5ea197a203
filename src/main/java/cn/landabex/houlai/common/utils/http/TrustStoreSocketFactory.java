/*
 * Supplies TLS sockets to the Apache HTTP client, with trust taken from either a key store or a
 * ready SSLContext. The first constructor turns the store into trust managers and initializes the
 * held context with them. The second constructor swaps in the given context.
 */
package cn.landabex.houlai.common.utils.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Both overridden createSocket methods use the held SSLContext, not the parent's, so that
 * context's trust managers decide which server chains are accepted; the parent's host name
 * verifier still checks the host of a socket layered over a tunnel.
 */
public class TrustStoreSocketFactory extends SSLSocketFactory {
	/**
	 * Field initializers run before either constructor body, so every constructor declares
	 * NoSuchAlgorithmException for this call, and the second constructor discards this instance.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * Trust managers come from the given key store, built with the platform's default trust
	 * manager algorithm.
	 */
	public TrustStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		// Null key managers mean no client certificate is sent, and a null random source leaves
		// the platform default in place.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	/**
	 * The parent is built with a null key store; the two overridden createSocket methods use the
	 * supplied context instead.
	 */
	public TrustStoreSocketFactory(SSLContext sslContext) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) (null));
		this.sslContext = sslContext;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// A host name mismatch throws here, before the socket is returned.
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the held context, which the client connects
		// afterwards.
		return sslContext.getSocketFactory().createSocket();
	}
}
