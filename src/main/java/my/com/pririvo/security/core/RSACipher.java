/*
 * Encrypts and decrypts with RSA and PKCS1 padding, in two forms. The one-argument constructor
 * takes a Base64 public key and can only encrypt; its decrypter stays null. The no-argument
 * constructor generates a fresh key pair and can both encrypt and decrypt. It exports its public
 * key through getPublicKey, so a peer can build the encrypt-only form. Data encrypted by that peer
 * can then be opened only by the instance holding the private key.
 */
package my.com.pririvo.security.core;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import my.com.pririvo.util.StringUtil;

/**
 * used to encrypt your message with public key only <br/>
 * <b>RSA algorithm</b> used to encrypt and decrypt<br/>
 * message encrypted by public key only can only be unlocked by private key hold by server
 */
public class RSACipher extends BaseCipher {
    /**
     * Key size in bits. With PKCS#1 v1.5 padding, one doFinal call accepts at most 256 - 11 = 245
     * bytes of plaintext.
     */
    private static final int keySize = 2048;
    private PublicKey publicKey;
    private PrivateKey privateKey;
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
     * Expects Base64 of an X.509 encoded public key, the same form getPublicKey returns.
     */
    public RSACipher(String b64PublicKey) {
        publicKey = createPublicKey(b64PublicKey);

        try {
            encrypter = Cipher.getInstance(getScheme());
            encrypter.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * The private key has no getter, so only this instance can decrypt data encrypted with its
     * public key.
     */
    public RSACipher() {
        KeyPairGenerator keyPairGenerator = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(getKeyScheme());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        keyPairGenerator.initialize(keySize);

        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        publicKey = keyPair.getPublic();
        privateKey = keyPair.getPrivate();

        try {
            encrypter = Cipher.getInstance(getScheme());
            encrypter.init(Cipher.ENCRYPT_MODE, publicKey);

            decrypter = Cipher.getInstance(getScheme());
            decrypter.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    public String getPublicKey() {
        // getEncoded gives the X.509 encoding, which createPublicKey can read back after Base64
        // decoding.
        return StringUtil.toBase64(publicKey.getEncoded());
    }

    private PublicKey createPublicKey(String b64EncodedPublicKey) {
        return createPublicKey(StringUtil.fromBase64(b64EncodedPublicKey));
    }

    private PublicKey createPublicKey(byte[] encodedPublicKey) {
        try {
            // getKeyScheme strips the mode and padding, giving "RSA".
            KeyFactory keyFactory = KeyFactory.getInstance(getKeyScheme());
            return keyFactory.generatePublic(new X509EncodedKeySpec(encodedPublicKey));
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getScheme() {
        return "RSA/ECB/PKCS1PADDING";
    }
}
