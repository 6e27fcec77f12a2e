/*
 * Parses a URL-encoded query string into a map from names to ordered value lists. It lets values
 * be added and rebuilds a query string through QueryBuilder.
 */
package my.com.pririvo.http.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class Query {

	private Map<String, List<String>> parameterMap = new HashMap<String, List<String>>();

	public Query(String queryString) {
		if (queryString == null) {
			return;
		}
		// Pairs without "=" or with an empty value come back null from CommUtil and are dropped.
		// For "a=1&b=&a=2", a holds two values and b is absent.
		String[] pairs = queryString.split("&");
		for (String pair : pairs) {
			addParameter(CommUtil.getNameValuePair(pair));
		}
	}

	public Map<String, List<String>> getParameterMap() {
		return parameterMap;
	}

	public Map<String, String[]> generateParameterMap() {
		Map<String, String[]> result = new HashMap<String, String[]>();
		for (Map.Entry<String, List<String>> entry : parameterMap.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[] {}));
		}
		return result;
	}

	public String[] getParameterValues(String key) {
		return parameterMap.get(key) == null ? null : parameterMap.get(key).toArray(new String[] {});
	}

	public String getParameter(String key) {
		String[] values = getParameterValues(key);
		// Returns the first value added for the name, or null if the name is unknown.
		return (values == null) ? null : values[0];
	}

	public void addParameter(NameValuePair pair) {
		if (pair != null) {
			addParameter(pair.getName(), pair.getValue());
		}
	}

	public void addParameter(String key, String value) {
		List<String> values = parameterMap.get(key);
		if (values == null) {
			parameterMap.put(key, values = new ArrayList<String>());
		}
		values.add(value);
	}

	/**
	 * Names come out in HashMap order, not input order; the values of each name keep their order.
	 */
	public String getQueryString() {
		QueryBuilder builder = new QueryBuilder();
		for (Map.Entry<String, List<String>> entry : parameterMap.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}

}
