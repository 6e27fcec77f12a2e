package my.com.pririvo.http.client;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * HTTPS socket factory over the given SSL context that, for the time being, does not check the
 * server's host name.
 */
public class TempSSLSocketFactory extends SSLConnectionSocketFactory {
	public TempSSLSocketFactory(SSLContext sslContext) throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		super(sslContext, ALLOW_ALL_HOSTNAME_VERIFIER);
	}
}
