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
    private Cipher c_encrypt;
    private Cipher c_decrypt;

    @Override
    public Cipher getEncrypter() {
        return c_encrypt;
    }

    @Override
    public Cipher getDecrypter() {
        return c_decrypt;
    }

    public AESCipher(byte[] b64key) throws IllegalArgumentException {
        try {
            c_encrypt = Cipher.getInstance(getScheme());
            c_decrypt = Cipher.getInstance(getScheme());
            setKey(b64key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    private Key newKey(byte[] b64Key) throws IllegalArgumentException {
        if (b64Key == null) {
            throw new IllegalArgumentException(("Key can't be null."));
        }

        return new SecretKeySpec(b64Key, getKeyScheme());
    }

    public void setKey(Key key) {
        try {
            c_encrypt.init(Cipher.ENCRYPT_MODE, key);
            c_decrypt.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setKey(byte[] b64Key) {
        setKey(newKey(b64Key));
    }

    @Override
    public String getScheme() {
        return "AES/ECB/PKCS5PADDING";
    }
}
