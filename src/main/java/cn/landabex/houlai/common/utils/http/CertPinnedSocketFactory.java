/*
 * Builds TLS sockets whose server check accepts a connection only when the server's leaf
 * certificate is currently valid, has exactly the expected subject, and carries the same encoded
 * public key as the certificate stored under the given alias. The constructor reads that
 * certificate, checks it is valid now, and sets up a private SSL context around a custom trust
 * manager. Both socket factory methods draw sockets from that context. The layered createSocket
 * also sets the host name on the socket's address and then runs strict host name verification
 * before returning the socket.
 */
package cn.landabex.houlai.common.utils.http;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CertPinnedSocketFactory extends SSLSocketFactory {

    private static final String logTag = "SecureSocketFactory";

    /**
     * Compared by exact string equality with getSubjectDN().toString() of the server leaf, so any
     * difference in spacing or attribute order fails the check.
     */
    private static final String expectedSubject = "CN=service.example";

    /**
     * Holds only the pinned certificate, which the trust manager reports as its accepted issuers.
     */
    private final X509Certificate[] trustedCertificates;

    private final SSLContext sslContext;

    public CertPinnedSocketFactory(final KeyStore truststore,
                                   String alias) throws CertificateException, NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {

        // The parent is built from the same store, but both createSocket overrides use sslContext
        // below, so its trust manager decides which servers are accepted.
        super(truststore);

        // Extract the trusted certificate from the key store.
        Certificate embeddedCertificate = truststore.getCertificate(alias);

        // Convert the embedded entity to an actual X.509 certificate.
        ByteArrayInputStream bis = new ByteArrayInputStream(embeddedCertificate.getEncoded());
        // The store entry is re-parsed from its encoded bytes into an X509Certificate. The alias
        // must name a certificate entry for getEncoded to be reachable.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) cf.generateCertificate(bis);
        AsyncHttpClient.silentCloseInputStream(bis);

        if (certificate == null) {
            throw new CertificateException("Embedded SSL certificate has expired.");
        }
        // Throws if the pinned certificate is outside its validity window at construction time, so
        // no factory can be built from an expired or not-yet-valid entry.
        certificate.checkValidity();

        // Create an array of certificates to be trusted.
        trustedCertificates = new X509Certificate[] { certificate };

        // Create a new SSL context that trusts a specific certificate.
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom leaves the
        // default source in use.
        sslContext.init(null, new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Throwable throwable = null;
                // The do/while(false) block lets each check break out with throwable set. All
                // failures then reach the single log-and-throw exit below.
                do {
                    if (null == chain || 0 == chain.length) {
                        throwable = new CertificateException("Certificate chain is invalid.");
                        break;
                    }
                    if (null == authType || 0 == authType.length()) {
                        throwable = new CertificateException("Authentication type is invalid.");
                        break;
                    }
                    try {

                        // Only the first element, the server's own certificate, is read. The rest
                        // of the chain is not examined.
                        X509Certificate serverCertificate = chain[0];
                        Log.i(logTag,"---------------------------");
                        serverCertificate.checkValidity();
                        String serverSubject = serverCertificate.getSubjectDN().toString();
                        /* The server's subject and public key must match the embedded certificate */
                        if (!expectedSubject.equals(serverSubject) || !new String(serverCertificate.getPublicKey().getEncoded()).equals(new String(embeddedCertificate.getPublicKey().getEncoded()))) {
                            // This is caught by the generic handler below and surfaces to the
                            // handshake as a CertificateException.
                            throw new Exception("valid fail");
                        }

                    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException
                            | SignatureException e) {
                        throwable = e;
                    } catch (Exception e) {
                        // Catches everything else, including the mismatch above and expiry thrown
                        // by checkValidity.
                        throwable = e;
                    }
                } while (false);

                if (null != throwable) {
                    Log.e(logTag, "Certificate error", throwable);
                    // Wrapping in CertificateException makes the TLS handshake fail, so no request
                    // is sent over this socket.
                    throw new CertificateException(throwable);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return trustedCertificates;
            }
        } }, null);

        // Strict verification requires the host to match the certificate's names, with a wildcard
        // covering a single label only.
        setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    @Override
    public Socket createSocket(Socket socket,
                               String host,
                               int port,
                               boolean autoClose) throws IOException {
        // Runs before the socket is wrapped, so the address already carries the requested host
        // name when the TLS layer is built on top of it.
        bindHostname(socket, host);
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Throws an IOException on a name mismatch, so callers never receive an unverified layered
        // socket.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the pinned context. No host name verification happens
        // on this path.
        return sslContext.getSocketFactory().createSocket();
    }

    // Sets the host name on the socket's address via reflection
    private void bindHostname(Socket socket,
                              String host) {
        try {
            // Build.VERSION.SDK is a string, and a value that does not parse is swallowed by the
            // catch below.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 4) {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                // If the socket is not connected, getInetAddress() gives null and the failure is
                // silently ignored, leaving the socket unchanged.
                field.set(socket.getInetAddress(), host);
            }
        } catch (Exception ignored) {
        }
    }
}
