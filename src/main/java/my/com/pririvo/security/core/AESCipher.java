/*
 * Encrypts and decrypts with one symmetric AES key in ECB mode with PKCS5 padding. It holds a
 * separate encrypting Cipher and decrypting Cipher, and BaseCipher.crypt picks between them.
 * setKey re-initialises both, so the key can be replaced after construction.
 */
package my.com.pririvo.security.core;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * used to encrypt and decrypt by using symmetric secret key<br/>
 * <b>AES algorithm</b> used to encrypt and decrypt<br/>
 * need secret key, which is {@link SecretKeySpec}
 */
public class AESCipher extends BaseCipher {
    public static final String PARAM_ECHO = "AES_ECHO";
    private Cipher encrypter;
    private Cipher decrypter;

    @Override
    public Cipher getEncrypter() {
        return encrypter;
    }

    @Override
    public Cipher getDecrypter() {
        return decrypter;
    }

    /**
     * Both ciphers must exist before setKey, because setKey initialises them.
     */
    public AESCipher(byte[] rawKey) throws IllegalArgumentException {
        try {
            encrypter = Cipher.getInstance(getScheme());
            decrypter = Cipher.getInstance(getScheme());
            setKey(rawKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    private Key newKey(byte[] rawKey) throws IllegalArgumentException {
        if (rawKey == null) {
            throw new IllegalArgumentException("Key can't be null.");
        }

        // getKeyScheme strips everything after the first slash, giving "AES". The raw key must be
        // 16, 24 or 32 bytes; otherwise init fails and setKey throws IllegalArgumentException.
        return new SecretKeySpec(rawKey, getKeyScheme());
    }

    public void setKey(Key key) {
        try {
            encrypter.init(Cipher.ENCRYPT_MODE, key);
            decrypter.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setKey(byte[] rawKey) {
        setKey(newKey(rawKey));
    }

    @Override
    public String getScheme() {
        return "AES/ECB/PKCS5PADDING";
    }
}
