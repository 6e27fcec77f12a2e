/*
 * URL-encodes and decodes text as UTF-8 in form encoding, so encode("a b&c") gives "a+b%26c" and
 * decode reverses it.
 */
package my.com.pririvo.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class QueryUtil {
	private static final String UTF8 = "UTF-8";

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, UTF8);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this line is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String value) {
		try {
			return URLDecoder.decode(value, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
