/*
 * Base servlet that unwraps multipart uploads, asks the subclass's respond for a result and writes
 * that result by its runtime type: JResult, File, InputStream, byte[], Dispatch, String, or
 * anything else as JSON. An HttpException from respond becomes an error status, with its message
 * also placed in a custom header. Also offers parameter helpers, where typed parameters are parsed
 * as JSON, and cookie helpers.
 */
package my.com.pririvo.http.server.servlets;

import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import my.com.pririvo.commons.Charsets;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.util.UploadUtil;
import my.com.pririvo.util.JsonUtil;

import org.apache.commons.io.IOUtils;

public abstract class JServlet extends HttpServlet {

	private static final long serialVersionUID = 9050077403197926787L;
	/**
	 * Header that carries the HttpException message next to the status code; it is set before
	 * sendError.
	 */
	public static final String ERROR_MESSAGE_HEADER_KEY = "jservlet-error-message";

	protected String param(HttpServletRequest request, String paramName) {
		return request.getParameter(paramName);
	}

	/**
	 * Returns null both for a missing parameter and for JSON that fails to parse (after printing
	 * the trace), so a caller cannot tell the two apart.
	 */
	protected <T> T param(HttpServletRequest request, String paramName, Type type) {
		final String rawParam = param(request, paramName);
		if (rawParam == null) {
			return null;
		}
		try {
			return JsonUtil.fromJson(rawParam, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null compare matches only a missing parameter; otherwise the match is an exact,
	 * case-sensitive equals.
	 */
	protected boolean paramEquals(HttpServletRequest request, String paramName, String compare) {
		String param = param(request, paramName);
		if (compare == null) {
			return param == null;
		}
		return compare.equals(param);
	}

	public abstract Object respond(HttpServletRequest request, HttpServletResponse response, HttpSession session, UploadUtil.UploadedFileList uploadedFileList) throws HttpException;

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// getSession() creates a session when none exists, so every request ends up with one.
		final HttpSession session = request.getSession();

		Object result = null;

		UploadUtil.MultipartRequest multipartRequest = null;
		try {
			// A ServletException while reading the upload is printed, and the request goes on as a
			// plain one with uploadedFileList left null.
			multipartRequest = UploadUtil.getMultipartResponse(request);
		} catch (ServletException e) {
			e.printStackTrace();
		}

		UploadUtil.UploadedFileList uploadedFileList = null;
		if (multipartRequest != null) {
			// From here on, respond and _send receive the wrapped multipart request in place of
			// the original.
			request = multipartRequest.getRequest();
			uploadedFileList = multipartRequest.getUploadedFileList();
		}

		try {
			result = respond(request, response, session, uploadedFileList);
		} catch (HttpException e) {
			response.setHeader(ERROR_MESSAGE_HEADER_KEY, e.getMessage());
			// After sendError, result is still null and _send still runs, writing "null" as JSON to a
			// response that is already committed.
			response.sendError(e.getStatusCode(), e.getMessage());
		}

		_send(request, response, result);
	}

	/**
	 * Recursive: each branch either writes bytes or reduces obj to a simpler type and calls itself
	 * again. For example, a String becomes UTF-8 bytes with text/plain, and any other object, null
	 * included, becomes a JSON string and then bytes. A JResult's post task runs after its data is
	 * written and the stream closed.
	 */
	private final void _send(HttpServletRequest request, HttpServletResponse response, Object obj) throws IOException {
		if (obj instanceof JResult) {
			final JResult jResult = (JResult) obj;
			jResult.pre();
			jResult.applyMeta(response);
			_send(request, response, jResult.getData());
			jResult.post();
		} else if (obj instanceof File) {
			final File f = (File) obj;
			setContentTypeIfNull(response, "application/octet-stream");
			// The stream opened here is closed by the InputStream branch once copied.
			_send(request, response, new FileInputStream(f));
		} else if (obj instanceof InputStream) {
			setContentTypeIfNull(response, "application/octet-stream");
			final InputStream is = (InputStream) obj;
			final OutputStream os = response.getOutputStream();
			IOUtils.copy(is, os);
			is.close();
			os.close();
		} else if (obj instanceof byte[]) {
			setContentTypeIfNull(response, "application/octet-stream");
			final byte[] bytes = (byte[]) obj;
			final OutputStream os = response.getOutputStream();
			os.write(bytes);
			os.close();
		} else if (obj instanceof Dispatch) {
			final Dispatch dispatch = (Dispatch) obj;
			dispatch.execute(request, response);
		} else if (obj instanceof String) {
			final String data = (String) obj;
			setContentTypeIfNull(response, "text/plain; charset=UTF-8");
			_send(request, response, data.getBytes(Charsets.UTF8));
		} else {
			setContentTypeIfNull(response, "application/json");
			_send(request, response, JsonUtil.toJson(obj));
		}
	}

	private void setContentTypeIfNull(HttpServletResponse response, String type) {
		if (response.getContentType() == null) {
			response.setContentType(type);
		}
	}

	public Cookie getUserCookie(String key, String value, int maxAge) {
		Cookie userCookie = new Cookie(key, value);
		userCookie.setSecure(false);
		// Standard Cookie rules apply: a negative maxAge keeps the cookie for the browser session,
		// and zero deletes it.
		userCookie.setMaxAge(maxAge);
		return userCookie;
	}

	public void setUserCookie(HttpServletResponse response, String key, String value, int maxAge) {
		Cookie userCookie = getUserCookie(key, value, maxAge);
		setUserCookie(response, userCookie);
	}

	public void setUserCookie(HttpServletResponse response, Cookie userCookie) {
		response.addCookie(userCookie);
	}
}
