/*
 * Checks the steps of the key exchange end to end and then one at a time. An AES key is encrypted
 * under an RSA public key, turned into unpadded Base64 and jumbled, and the receiver undoes those
 * steps in reverse with the matching private key. The recovered key then encrypts and decrypts a
 * request body. Further tests check the rules those steps rely on: key length, Base64 without
 * padding or line breaks, and a jumble of the first half only.
 */
package my.com.pririvo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import my.com.pririvo.security.core.AESCipher;
import my.com.pririvo.security.core.RSACipher;
import my.com.pririvo.util.StringUtil;

import org.junit.Test;

/**
 * The pieces of the RSA/AES key exchange, as CipherKeyGenFilter and HttpClientWrapper join them.
 */
public class KeyExchangeTest {

    @Test
    public void aesKeyTravelsUnderRsaAsJumbledUnpaddedBase64() throws Exception {
        byte[] aesKey = StringUtil.bytes("k3nYz54Gfhxb2338");
        RSACipher client = new RSACipher();
        // server: encrypts with the client's public key, sent as unpadded Base64
        RSACipher server = new RSACipher(client.getPublicKey());
        // Base64 first, then the jumble with true; the receiver must unjumble with false before
        // decoding, or the Base64 text it decodes is scrambled.
        String header = StringUtil.evenOddJumbleFirstHalf(StringUtil.toBase64(server.encrypt(aesKey)), true);
        // client
        byte[] received = client.decrypt(StringUtil.fromBase64(StringUtil.evenOddJumbleFirstHalf(header, false)));
        assertArrayEquals(aesKey, received);

        AESCipher sender = new AESCipher(aesKey);
        AESCipher receiver = new AESCipher(received);
        byte[] body = StringUtil.bytes("_module=TestModule&_method=describe&owner=Zo%C3%AB");
        byte[] encrypted = sender.encrypt(body);
        // ISO-8859-1 turns each byte into exactly one char, so this searches the raw ciphertext
        // bytes; a body sent in the clear would contain "_module".
        assertFalse(new String(encrypted, "ISO-8859-1").contains("_module"));
        assertArrayEquals(body, receiver.decrypt(encrypted));
    }

    @Test
    public void serverCipherKeepsTheClientsPublicKey() {
        String publicKey = new RSACipher().getPublicKey();
        assertEquals(publicKey, new RSACipher(publicKey).getPublicKey());
    }

    @Test
    public void aesKeyOfAWrongLengthIsRefused() {
        // "ServerKey" has nine characters, which is not a key length AESCipher accepts.
        assertThrows(IllegalArgumentException.class, () -> new AESCipher(StringUtil.bytes("ServerKey")));
    }

    @Test
    public void base64IsUnpaddedAndDecodesBack() {
        // One byte gives two Base64 characters and two bytes give three; with padding these would
        // read "YQ==" and "YWI=".
        assertEquals("YQ", StringUtil.toBase64(StringUtil.bytes("a")));
        assertEquals("YWI", StringUtil.toBase64(StringUtil.bytes("ab")));
        assertArrayEquals(StringUtil.bytes("a"), StringUtil.fromBase64("YQ"));
        assertArrayEquals(StringUtil.bytes("ab"), StringUtil.fromBase64("YWI"));
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps i * 7 modulo 256, so the bytes run over many values; 300 bytes encode
            // to 400 characters, long enough for an encoder that wraps lines to insert a line
            // break.
            bytes[i] = (byte) (i * 7);
        }
        String base64 = StringUtil.toBase64(bytes);
        assertFalse(base64.contains("\n") || base64.contains("="));
        assertArrayEquals(bytes, StringUtil.fromBase64(base64));
    }

    @Test
    public void jumblesOnlyTheFirstHalfAndUnjumblesBack() {
        // first half "abcde" (odd): evens then odds
        assertEquals("acebdfghij", StringUtil.evenOddJumbleFirstHalf("abcdefghij", true));
        // False reverses the split, sending the evens "ace" and odds "bd" back to alternate
        // positions.
        assertEquals("abcdefghij", StringUtil.evenOddJumbleFirstHalf("acebdfghij", false));
        // odd length: the first half takes the extra character, "abcd" + "efg"
        assertEquals("acbdefg", StringUtil.evenOddJumbleFirstHalf("abcdefg", true));
        assertEquals("abcdefg", StringUtil.evenOddJumbleFirstHalf("acbdefg", false));
    }
}
