package my.com.pririvo.http.util;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class CommUtil {

	/**
	 * get HttpGet with url
	 * 
	 * @param url
	 * @return
	 */
	public static HttpGet getGET(String url) {
		return new HttpGet(url);
	}

	/**
	 * get HttpPost with url
	 * 
	 * @param url
	 * @return
	 */
	public static HttpPost getPOST(String url) {
		return new HttpPost(url);
	}

	/**
	 * get HttpPost with url and httpEntity
	 * 
	 * @param url
	 * @param entity
	 * @return
	 */
	public static HttpPost getPOST(String url, HttpEntity entity) {
		HttpPost httpPost = getPOST(url);
		if (entity != null) {
			httpPost.setEntity(entity);
		}
		return httpPost;
	}

	/**
	 * get key-value tuple from string pair, e.g. "foo=bar"
	 * 
	 * @param pair
	 * @return
	 */
	public static NameValuePair getNameValuePair(String pair) {
		// The limit of 2 keeps any later '=' in the value, e.g. "a=b=c" gives name "a" and value
		// "b=c".
		String[] parts = pair.split("=", 2);
		// A pair with no '=' or an empty value gives null, which Query.addParameter ignores.
		if (parts == null || parts.length < 2 || parts[1].length() == 0) {
			return null;
		}
		// Only the value is decoded; the name is used as written.
		String value = QueryUtil.decode(parts[1]);
		return CommUtil.getNameValuePair(parts[0], value);
	}

	/**
	 * get key-value tuple from key and value
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public static NameValuePair getNameValuePair(String key, String value) {
		return new BasicNameValuePair(key, value);
	}

}
