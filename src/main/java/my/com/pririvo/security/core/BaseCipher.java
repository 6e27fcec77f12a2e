package my.com.pririvo.security.core;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import my.com.pririvo.security.TranslationException;
import my.com.pririvo.util.StreamUtil;
import my.com.pririvo.util.StringUtil;

/**
 * abstract class <b>Cipher</b> and extends it by sub classes<br/>
 * you can easily implement encrypt and decrypt by call
 * {@link #encrypt(byte[])} / {@link #encrypt(String)}<br/>
 * {@link #decrypt(byte[])} / {@link #decrypt(InputStream)} / {@link #decrypt(String)}<br/>
 * so decrypt and encrypt are <em>symmetric</em><br/>
 * they can be <b>AES</b>,<b>RSA</b><br/>
 * so your only job is initiate the specific sub class then call encrypt and/or decrypt when needed
 */
public abstract class BaseCipher {
    /**
     * Keeps the text before the first slash. "AES/ECB/PKCS5PADDING" gives "AES" and
     * "RSA/ECB/PKCS1PADDING" gives "RSA".
     */
    public String getKeyScheme() {
        return getScheme().replaceFirst("/.+", "");
    }

    /**
     * raw implementation depend on encrypt or decrypt
     *
     * @param data    string to encrypt or decrypt
     * @param encrypt if true, encrypt<br/>
     *                if false, decrypt
     * @return
     */
    public byte[] crypt(String data, boolean encrypt) throws TranslationException {
        // The string becomes bytes through StringUtil.bytes. For decryption those bytes must be
        // exactly the ciphertext.
        return crypt(StringUtil.bytes(data), encrypt);
    }

    /**
     * <p>
     * encrypt raw {@link byte} array<br/>
     * {@link #decrypt(byte[])} can restore encrypted {@link byte} array to original
     * </p>
     *
     * @param data
     * @return after {@link #decrypt(byte[])}, should be raw data
     */
    public byte[] encrypt(byte[] data) throws TranslationException {
        return crypt(data, true);
    }

    /**
     * <p>
     * decrypt encrypted {@link byte} array<br/>
     * if data corrupt, there is no way to decrypt and restore original {@link byte} array<br/>
     * just incase decrypt runs error, stop and user can only handle this exception
     * </p>
     *
     * @param data encrypted {@link byte} array
     * @return
     */
    public byte[] decrypt(byte[] data) throws TranslationException {
        return crypt(data, false);
    }

    public byte[] encrypt(String data) throws TranslationException {
        return crypt(data, true);
    }

    /**
     * <p>
     * decrypt encrypted {@link byte} array<br/>
     * if data corrupt, there is no way to decrypt and restore original {@link byte} array<br/>
     * just incase decrypt runs error, stop and user can only handle this exception
     * </p>
     *
     * @param data encrypted {@link byte} array
     * @return
     */
    public byte[] decrypt(String data) throws TranslationException {
        return crypt(data, false);
    }

    /**
     * @param input
     * @return {@link byte} array decrypted, instead of {@link InputStream}
     * @throws IOException
     * @throws TranslationException
     */
    public byte[] decrypt(InputStream input) throws IOException, TranslationException {
        // The whole stream is read into memory before decrypting.
        return decrypt(StreamUtil.getContent(input));
    }

    /**
     * combination of encrypt and decrypt
     *
     * @param data
     * @param encrypt if true, encrypt<br/>
     *                if false, decrypt
     * @return
     * @throws TranslationException
     */
    public byte[] crypt(byte[] data, boolean encrypt) throws TranslationException {
        // Null input returns null instead of throwing.
        if (data == null)
            return null;

        try {
            // doFinal resets the cipher to its initialised state, so the same instance serves the
            // next message.
            return encrypt ? getEncrypter().doFinal(data) : getDecrypter().doFinal(data);
        } catch (Exception e) {
            // Every failure becomes TranslationException, such as bad padding from a wrong key or
            // corrupt data, or a null cipher. Only the message is carried over.
            throw new TranslationException(e.getMessage());
        }
    }

    /**
     * May be null when the subclass has no key to decrypt with, as in RSACipher built from a
     * public key.
     */
    public abstract Cipher getDecrypter();

    public abstract Cipher getEncrypter();

    /**
     * @return Cipher Encrypt scheme
     */
    public abstract String getScheme();
}
