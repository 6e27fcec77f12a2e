package my.com.pririvo.http.server.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.security.TranslationException;
import my.com.pririvo.security.core.RSACipher;
import my.com.pririvo.util.StringUtil;

/**
 * Server filter that sends the AES key, encrypted with the client's RSA public
 * key, to the client.
 * 
 * Client initiates an AES session to server by sending a HEAD request with its
 * RSA public key as header SECURE_SESSION_ID
 */
public class CipherKeyGenFilter implements Filter {

	/**
	 * Header carrying the client's RSA public key in the request, and the
	 * encrypted AES key in the response.
	 */
	public static final String HEADER_KEY_PUBLIC = "SECURE_SESSION_ID";

	/**
	 * This special header value when filled in by server, means content is not
	 * encrypted.
	 */
	public static final String HEADER_VALUE_NO_ENCRYPTION = "[---]";

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
		throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) req;
		// Only a HEAD request that carries the public key header is answered here. Every other
		// request continues down the chain.
		if ("HEAD".equals(httpRequest.getMethod())) {
			String encodedRSAPublicKey = httpRequest.getHeader(HEADER_KEY_PUBLIC);
			if (encodedRSAPublicKey != null) {
				HttpServletResponse httpResponse = (HttpServletResponse) resp;
				RSACipher rsaCipher = new RSACipher(encodedRSAPublicKey);

				String encodedEncryptedAESKey;
				// This is null when CipherFilter has no key configured or has not been initialised
				// yet.
				byte[] aesKey = getAESKey();
				if (aesKey != null) {
					byte[] encryptedAESKey = null;
					try {
						encryptedAESKey = rsaCipher.encrypt(aesKey);
					} catch (TranslationException e) {
						e.printStackTrace();
					}
					encodedEncryptedAESKey = StringUtil.evenOddJumbleFirstHalf(StringUtil.toBase64(encryptedAESKey), true);
				} else {
					// This value tells the client that the session runs without encryption.
					encodedEncryptedAESKey = HEADER_VALUE_NO_ENCRYPTION;
				}

				httpResponse.setHeader(HEADER_KEY_PUBLIC, encodedEncryptedAESKey);
				// The chain is skipped, so the handshake reply carries only this header.
				return;
			}
		}
		chain.doFilter(req, resp);
	}

	public byte[] getAESKey() {
		return CipherFilter.getAESKey();
	}

	public void destroy() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}
}
