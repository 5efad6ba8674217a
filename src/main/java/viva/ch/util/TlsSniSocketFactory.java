/*
 * Supplies TLS sockets to the legacy Apache HttpClient connection layer. connectSocket opens a
 * plain TCP connection using the timeouts from HttpParams. It then passes that socket to
 * createSocket, which wraps it in an SSLSocket from the platform default factory. The wrapper sets
 * the SNI name and the HTTPS endpoint identification algorithm, then completes the handshake
 * before returning.
 */
package viva.ch.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https 的套接字工厂：建立 TLS 连接时带上主机名（SNI），并校验证书中的主机名.
 */
@SuppressWarnings("deprecation")
public class TlsSniSocketFactory implements LayeredSocketFactory {

	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	@Override
	public Socket createSocket() throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket plain = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			// A negative port becomes 0 so the system picks one; a null address binds the wildcard
			// address.
			plain.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		// Missing params gives 0, which connect and setSoTimeout both treat as no timeout.
		int connTimeout = params == null ? 0 : HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = params == null ? 0 : HttpConnectionParams.getSoTimeout(params);
		plain.connect(new InetSocketAddress(host, port), connTimeout);
		plain.setSoTimeout(soTimeout);
		return createSocket(plain, host, port, true);
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return sock instanceof SSLSocket;
	}

	@Override
	public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ssl = (SSLSocket) factory.createSocket(plain, host, port, autoClose);
		SSLParameters sslParams = ssl.getSSLParameters();
		sslParams.setServerNames(Collections.<javax.net.ssl.SNIServerName>singletonList(new SNIHostName(host)));
		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(sslParams);
		// Handshaking here surfaces certificate and host-name failures as an IOException from this
		// call, not on the first read or write.
		ssl.startHandshake();
		return ssl;
	}
}
