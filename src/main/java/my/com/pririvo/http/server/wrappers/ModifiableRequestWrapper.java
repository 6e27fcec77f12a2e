/*
 * Holds the request body as bytes and serves parameters from a Query parsed out of it, so callers
 * can add parameters and read the body again. The constructor captures the body. updateRequest or
 * updateFromSelf must then run before any parameter method, since the query stays null until then.
 * In multipart mode the body is left unread and the query starts empty.
 */
package my.com.pririvo.http.server.wrappers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import my.com.pririvo.commons.Charsets;
import my.com.pririvo.http.io.ByteArrayServletInputStream;
import my.com.pririvo.http.util.Query;
import my.com.pririvo.util.StreamUtil;

/**
 * User can modify request content by calling addParameter methods.
 * 
 */
public class ModifiableRequestWrapper extends HttpServletRequestWrapper {

	private Query query;

	private boolean isMultipart;

	private byte[] content;

	public ModifiableRequestWrapper(HttpServletRequest httpServletRequest) {
		this(httpServletRequest, false);
	}

	public ModifiableRequestWrapper(HttpServletRequest httpServletRequest, boolean isMultipart) {
		super(httpServletRequest);
		this.isMultipart = isMultipart;
		if (isMultipart) {
			return;
		}
		try {
			// An inner wrapper already holds the body bytes, so they are taken directly rather
			// than read through its stream.
			if (httpServletRequest instanceof ModifiableRequestWrapper) {
				content = ((ModifiableRequestWrapper) httpServletRequest).getContent();
			} else {
				content = StreamUtil.getContent(httpServletRequest.getInputStream());
			}
		} catch (IOException e) {
			// On a read failure, content stays null and updateFromSelf then leaves the query
			// unset.
			e.printStackTrace();
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void updateFromSelf() {
		updateRequest(content);
	}

	public void updateRequest(byte[] content) {
		this.content = content;
		if (isMultipart) {
			query = new Query(null);
			return;
		}
		if (content == null) {
			return;
		}
		String encoding = getRequest().getCharacterEncoding();
		String queryString = null;
		try {
			// If the charset name is unsupported, queryString stays null and the query ends up
			// empty.
			queryString = (encoding != null) ? new String(content, encoding) : new String(content, Charsets.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		query = new Query(queryString);
	}

	public void addParameter(String key, String value) {
		query.addParameter(key, value);
	}

	@Override
	public String getParameter(String name) {
		return query.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		return query.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return query.generateParameterMap();
	}

	@Override
	public String getQueryString() {
		return query.getQueryString();
	}

	@Override
	public ServletInputStream getInputStream() {
		return new ByteArrayServletInputStream(content);
	}

}
