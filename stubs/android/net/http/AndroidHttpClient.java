/*
 * Stand-in for android.net.http.AndroidHttpClient, which the platform dropped (SDK 35 no longer holds
 * it). Only the members the project calls: newInstance, execute, close. The work is handed to the
 * served Apache HttpClient 4.5. Like the platform class it doesn't follow redirects (WebServiceHelper
 * does). The response body is read into memory before execute returns, so the connection goes back to
 * the pool at once and the body can be read later on any thread. HTTPS goes through the platform's
 * TLS sockets with host name checking: HttpClient's own SSL socket factory can't be loaded beside the
 * org.apache.http.conn.ssl classes the platform still holds.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

	private final CloseableHttpClient mClient;

	private AndroidHttpClient(CloseableHttpClient client) {
		mClient = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.INSTANCE)
						.register("https", new TlsSocketFactory())
						.build());
		connections.setDefaultMaxPerRoute(8);
		connections.setMaxTotal(32);
		return new AndroidHttpClient(HttpClientBuilder.create()
				.setUserAgent(userAgent)
				.disableRedirectHandling()
				.setConnectionManager(connections)
				.build());
	}

	/**
	 * The platform class refuses requests made on the main thread; this stub makes no such check.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpResponse response = mClient.execute(request);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// Unlike the platform class, which hands back the streamed entity, this reads the
			// whole body into memory before returning.
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = (socket != null) ? socket : new Socket();
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, timeout);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException ex) {
			// the pool is closed either way
		}
	}
}
