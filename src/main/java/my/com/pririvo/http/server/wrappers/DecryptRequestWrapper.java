/*
 * Exposes the parameters of an encrypted request. The whole body is decrypted with AES when the
 * wrapper is built, decoded with the request's character encoding or Charsets.DEFAULT, and parsed
 * as a query string.
 */
package my.com.pririvo.http.server.wrappers;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import my.com.pririvo.commons.Charsets;
import my.com.pririvo.http.util.Query;
import my.com.pririvo.security.TranslationException;
import my.com.pririvo.security.core.AESCipher;

public class DecryptRequestWrapper extends HttpServletRequestWrapper {

	Query query;

	public DecryptRequestWrapper(HttpServletRequest request, AESCipher cipher) throws IOException, TranslationException {
		super(request);
		byte[] bytes = cipher.decrypt(request.getInputStream());
		String encoding = request.getCharacterEncoding();
		String queryString = (encoding != null) ? new String(bytes, encoding) : new String(bytes, Charsets.DEFAULT);
		query = new Query(queryString);
	}

	/**
	 * Only these two lookups and addParameter use the decrypted query; other parameter methods
	 * still reach the wrapped request.
	 */
	@Override
	public String getParameter(String name) {
		return query.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		return query.getParameterValues(name);
	}

	public void addParameter(String key, String value) {
		query.addParameter(key, value);
	}

}
