/*
 * Buffers the servlet's output and, when encrypt is called, writes it AES-encrypted to the real
 * response.
 */
package my.com.pririvo.http.server.wrappers;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.security.TranslationException;
import my.com.pririvo.security.core.AESCipher;

public class EncryptResponseWrapper extends ModifiableResponseWrapper {

	AESCipher aesCipher;

	public EncryptResponseWrapper(HttpServletResponse response, AESCipher aesCipher) throws IOException {
		super(response);
		this.aesCipher = aesCipher;
	}

	/**
	 * Call after all output is written; each call encrypts and writes the whole buffer again.
	 */
	public void encrypt() throws IOException, TranslationException {
		updateResponse(aesCipher.encrypt(getContent()));
	}

}
