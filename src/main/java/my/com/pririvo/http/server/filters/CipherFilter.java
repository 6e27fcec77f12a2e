/*
 * Supplies DataModificationFilter with AES-based buffer encryption, built from a key given as a
 * filter init parameter.
 */
package my.com.pririvo.http.server.filters;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import my.com.pririvo.commons.AESBufferEncryption;
import my.com.pririvo.commons.BufferModification;
import my.com.pririvo.security.core.AESCipher;
import my.com.pririvo.util.StringUtil;

public class CipherFilter extends DataModificationFilter {
	/** Configuration parameter specifying the AES key */
	private static final String PARAM_KEY_AES_KEY = "my.com.pririvo.http.server.filters.aes.key";
	/**
	 * Static so that CipherKeyGenFilter can read it through getAESKey; it stays null when no key
	 * parameter is configured.
	 */
	private static byte[] aesKey;
	private AESBufferEncryption modification;

	public void init(FilterConfig filterConfig) throws ServletException {
		String theAESKey = filterConfig.getInitParameter(PARAM_KEY_AES_KEY);
		// Without the parameter, modification stays null, and DataModificationFilter then leaves
		// content unmodified.
		if (theAESKey != null) {
			aesKey = StringUtil.bytes(theAESKey);
			modification = new AESBufferEncryption(new AESCipher(aesKey));
		}
	}

	@Override
	public BufferModification getModification() {
		return modification;
	}

	public static byte[] getAESKey() {
		return aesKey;
	}

	public void destroy() {
	}
}
