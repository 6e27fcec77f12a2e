/*
 * Builds a query string by appending encoded key=value pairs from varied inputs. Every overload
 * ends in add(String, String), which skips empty entries. The result can be read as a string, as
 * bytes or as an HTTP entity.
 */
package my.com.pririvo.http.util;

import java.util.Collection;
import java.util.Map;

import my.com.pririvo.commons.Charsets;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.StringUtil;
import my.com.pririvo.util.ValidationUtil;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntityHC4;

public class QueryBuilder {

	/**
	 * Stays false until the first pair is written, so only later pairs get a leading "&".
	 */
	private boolean firstDone;

	private StringBuilder stringBuilder;

	public QueryBuilder(StringBuilder stringBuilder) {
		this.firstDone = false;
		this.stringBuilder = stringBuilder;
	}

	public QueryBuilder() {
		this(new StringBuilder());
	}

	public QueryBuilder add(Object... parameters) {
		// Expects alternating key and value arguments; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < parameters.length; i += 2) { // parameters are in
															// pairs
			add(parameters[i], parameters[i + 1]);
		}
		return this;
	}

	public QueryBuilder add(Map<? extends Object, ? extends Object> params) {
		for (Map.Entry<? extends Object, ? extends Object> entry : params.entrySet()) {
			add(entry.getKey(), entry.getValue());
		}
		return this;
	}

	public QueryBuilder add(Collection<NameValuePair> parameters) {
		for (NameValuePair parameter : parameters) {
			add(parameter);
		}
		return this;
	}

	public QueryBuilder add(String key, String... value) {
		for (String valueStr : value) {
			add(key, valueStr);
		}
		return this;
	}

	public QueryBuilder add(String key, Collection<String> value) {
		for (String valueStr : value) {
			add(key, valueStr);
		}
		return this;
	}

	public QueryBuilder add(NameValuePair parameter) {
		return add(parameter.getName(), parameter.getValue());
	}

	/**
	 * The key must be a String, or a ClassCastException follows. A non-String value is sent as its
	 * JsonUtil.toJson form.
	 */
	public QueryBuilder add(Object key, Object value) {
		return add((String) key, (value instanceof String) ? (String) value : JsonUtil.toJson(value));
	}

	public QueryBuilder add(String key, String value) {
		// A null or empty key or value adds nothing, not even a separator.
		if (key == null || value == null || key.length() == 0 || value.length() == 0) {
			return this;
		}
		if (firstDone) {
			stringBuilder.append("&");
		}
		if (ValidationUtil.allNonNullAndNotEmpty(value, key)) {
			value = QueryUtil.encode(value);
			stringBuilder.append(key + "=" + value);
			firstDone = true;
		}
		return this;
	}

	/**
	 * Wraps the built string, encoded with Charsets.DEFAULT, as a request body.
	 */
	public HttpEntity toEntity() {
		return new StringEntityHC4(toString(), Charsets.DEFAULT);
	}

	@Override
	public String toString() {
		return stringBuilder.toString();
	}

	public byte[] bytes() {
		return StringUtil.bytes(toString());
	}

	public int byteCount() {
		return bytes().length;
	}

}
