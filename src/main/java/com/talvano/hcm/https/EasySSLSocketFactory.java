/*
 * Supplies TLS sockets to Apache HttpClient as a layered socket factory. One SSLContext is built
 * on first use and shared by every socket. Plain sockets from createSocket() are connected using
 * the connection and read timeouts from the HttpParams. createSocket(socket, host, port,
 * autoClose) wraps an already open connection in TLS.
 */
package com.talvano.hcm.https;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets for Apache HttpClient that accept every server certificate (self-signed servers
 * of the settings screen). It checks nothing, so it gives no protection against a man in the
 * middle.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

    /**
     * Built lazily by getSSLContext and reused afterwards; only read or written under that
     * method's lock.
     */
    private SSLContext sslContext;

    /**
     * Synchronized so that two threads asking at once do not both build a context. Any failure of
     * getInstance or init comes back as an IOException carrying only the message, so callers see
     * an ordinary I/O error.
     */
    private synchronized SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                sslContext = context;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                                int localPort, HttpParams params) throws IOException {
        // A value of 0 from the params means no limit, both for Socket.connect and for
        // setSoTimeout.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        // Reuses the socket HttpClient obtained from createSocket(), or makes one; the cast
        // expects an SSLSocket, which createSocket() returns.
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds locally only when an address or a positive port was asked for. A negative port
        // becomes 0 so the system picks one, and a null address means the wildcard address.
        if (localAddress != null || localPort > 0) {
            sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        try {
            sslSocket.connect(new InetSocketAddress(host, port), connTimeout);
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        // Set after connecting, so the read timeout covers the handshake and later reads but not
        // the connect itself.
        sslSocket.setSoTimeout(soTimeout);
        return sslSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one beneath.
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Every socket from this factory is TLS, so each one counts as secure.
        return true;
    }
}
