/*
 * Connects AES to the buffer modification hook. The string and byte constructors and setCipher
 * overloads turn a string key into bytes, turn the bytes into an AESCipher, and store that cipher;
 * modify passes each buffer to it in the direction that encrypt gives.
 */
package my.com.pririvo.commons;

import my.com.pririvo.security.core.AESCipher;
import my.com.pririvo.util.StringUtil;

/***
 * AES encryption implementation for buffer
 */
public class AESBufferEncryption extends BufferModification {
	private AESCipher cipher;

	public AESBufferEncryption() {
	}

	public AESBufferEncryption(String key) {
		setCipher(key);
	}

	public AESBufferEncryption(byte[] key) {
		setCipher(key);
	}

	public AESBufferEncryption(AESCipher cipher) {
		setCipher(cipher);
	}

	public void setCipher(String key) {
		setCipher(StringUtil.bytes(key));
	}

	public void setCipher(byte[] rawKey) {
		setCipher(new AESCipher(rawKey));
	}

	public void setCipher(AESCipher cipher) {
		this.cipher = cipher;
	}

	public boolean cipherNull() {
		return cipher == null;
	}

	@Override
	public byte[] modify(byte[] data, boolean encrypt) throws Exception {
		// A cipher must be set before this runs; cipherNull reports whether one is set.
		return cipher.crypt(data, encrypt);
	}
}
