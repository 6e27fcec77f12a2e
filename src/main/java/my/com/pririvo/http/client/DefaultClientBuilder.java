/*
 * Builds an Apache HttpClient that takes its defaults from system properties and can add
 * buffer-modifying and progress-reporting interceptors. The public overloads funnel into one
 * private builder, passing null for whatever they omit. An interceptor is added only when its
 * collaborator is non-null. When a buffer modification is supplied, the client also gets a
 * single-connection manager whose HTTPS sockets come from TempSSLSocketFactory. If that setup
 * fails, the builder keeps its default manager.
 */
package my.com.pririvo.http.client;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import my.com.pririvo.commons.BufferModification;
import my.com.pririvo.http.client.interceptors.RequestModificationInterceptor;
import my.com.pririvo.http.client.interceptors.RequestUploadInterceptor;
import my.com.pririvo.http.client.interceptors.ResponseDownloadInterceptor;
import my.com.pririvo.http.client.interceptors.ResponseModificationInterceptor;
import my.com.pririvo.http.client.interceptors.UpDownProgressListener;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class DefaultClientBuilder {
	public static CloseableHttpClient build() {
		return build(null);
	}
	
	public static CloseableHttpClient build(UpDownProgressListener clientProgressListener) {
		return build(null, clientProgressListener);
	}
	
	public static CloseableHttpClient build(BufferModification bufferEncryption, 
			UpDownProgressListener clientProgressListener) {
		return build(HttpClientBuilder.create(), bufferEncryption, clientProgressListener);
	}

	private static CloseableHttpClient build(HttpClientBuilder clientBuilder, 
			BufferModification bufferEncryption, UpDownProgressListener progressListener) {
		// Makes the builder's default components read settings such as proxy and SSL configuration
		// from JVM system properties.
		clientBuilder.useSystemProperties();
		if (bufferEncryption != null) {
			// Each addInterceptorFirst call puts its interceptor ahead of those of the same kind
			// added earlier. So, within each kind, these calls run in the reverse of the order
			// written here, and reordering them changes the processing order.
			clientBuilder.addInterceptorFirst(new RequestModificationInterceptor(bufferEncryption));
		}
		if (progressListener != null) {
			clientBuilder.addInterceptorFirst(new RequestUploadInterceptor(progressListener));
		}
		if (progressListener != null) {
			clientBuilder.addInterceptorFirst(new ResponseDownloadInterceptor(progressListener));
		}
		if (bufferEncryption != null) {
			clientBuilder.addInterceptorFirst(new ResponseModificationInterceptor(bufferEncryption));
		}
		if (bufferEncryption != null) {
			// A null manager means the SSL setup below threw. The builder then keeps whatever
			// connection manager it would create by default.
			HttpClientConnectionManager connectionManager = getConnectionManager();
			if (connectionManager != null) {
				clientBuilder.setConnectionManager(connectionManager);
			}
		}
		return clientBuilder.build();
	}
	
	private static HttpClientConnectionManager getConnectionManager() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
			sslContextBuilder.loadTrustMaterial(trustStore);
			TempSSLSocketFactory socketFactory = new TempSSLSocketFactory(sslContextBuilder.build());
			RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
			registryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());
			registryBuilder.register("https", socketFactory);
			// BasicHttpClientConnectionManager holds one connection at a time: plain sockets for
			// http and the custom factory for https.
			return new BasicHttpClientConnectionManager(registryBuilder.build());
		} catch (KeyStoreException e) {
			// Each of these checked failures is printed and ends in the null return below, never a
			// thrown exception.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
