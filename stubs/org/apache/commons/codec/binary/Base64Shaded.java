// Stand-in for org.apache.commons.codec.binary.Base64Shaded, a shaded copy of commons-codec's Base64
// found in no release: it hands on to commons-codec's Base64, which also decodes unpadded text.
package org.apache.commons.codec.binary;

public class Base64Shaded {
    public static byte[] encodeBase64(byte[] bytes) {
        return Base64.encodeBase64(bytes);
    }

    public static byte[] decodeBase64(byte[] base64) {
        return Base64.decodeBase64(base64);
    }
}
