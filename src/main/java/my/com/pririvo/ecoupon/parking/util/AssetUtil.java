/*
 * Reads an app asset fully into memory and returns it as bytes, as UTF-8 text, or as a single line
 * with whitespace collapsed.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class AssetUtil {
    public static byte[] getAsset(Context context, String assetPath) throws IOException {
        InputStream is = context.getAssets().open(assetPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int i;
        // read returns -1 at end of stream, and the loop copies each chunk of up to 1024 bytes
        // until then.
        while ((i = is.read(buffer)) > 0) {
            baos.write(buffer, 0, i);
        }
        is.close();
        byte[] bytes = baos.toByteArray();
        baos.close();
        return bytes;
    }

    public static String getAsUTF8String(Context context, String assetPath) throws IOException {
        byte[] assetBytes = getAsset(context, assetPath);
        try {
            return new String(assetBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Remove \n, \t and multiple spaces.
     */
    public static String getAsUTF8Line(Context context, String assetPath) throws IOException {
        // Each run of newlines, tabs or other whitespace becomes one space, so "a\n\n\tb   c"
        // turns into "a b c"; leading and trailing spaces are not trimmed.
        return getAsUTF8String(context, assetPath).replaceAll("\\n+|\\t+|\\s+", " ").replaceAll("\\s+", " ");
    }
}
