/*
 * Prints four lines to standard output: a byte array decoded as UTF-8, the uppercase hex of one
 * character's UTF-8 bytes from StringUtil.toHexString, a fixed hex string, and StringUtil's
 * SHA-512 hex digest of a short string.
 */
package my.com.pririvo.test;

import java.io.UnsupportedEncodingException;

import my.com.pririvo.commons.Charsets;
import my.com.pririvo.util.StringUtil;

public class Main {
    public static void main(String []args) throws UnsupportedEncodingException {
        byte bytes[]={118,97,108,117,101,(byte)194,(byte)168,116};
        System.out.println(new String(bytes, "UTF-8"));

        byte []bytes2="\u00A8".getBytes("UTF-8");
        System.out.println(StringUtil.toHexString(bytes2));

        System.out.println("401B09EAB3C013D4CA54922BB802BEC8FD5318192B0A75F201D8B3727429080FB337591ABD3E44453B954555B7A0812E1081C39B740293F765EAE731F5A65ED1");

        System.out.println(StringUtil.toSHA512("asdf", Charsets.DEFAULT));
    }
}
