/*
 * Turns a request into a reflective call: the subclass picks the Method, approves it in _precall
 * and supplies an ArgumentProvider, then the method is invoked on the instance ModuleMethodKeeper
 * holds for its declaring class. The return value goes back to JServlet for sending, and any
 * exception is converted by _exceptionCast into an HttpException.
 */
package my.com.pririvo.http.server.servlets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.ContentType;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.util.ServletUtil;
import my.com.pririvo.http.util.UploadUtil;

public abstract class DynamicMethodServlet extends JServlet {

	private static final long serialVersionUID = -9212361933686619582L;

	@Override
	public void init() {
		// A ServletException from the parent init is printed and startup carries on.
		try {
			super.init();
		} catch (ServletException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final Object respond(HttpServletRequest request, HttpServletResponse response, HttpSession session, UploadUtil.UploadedFileList uploadedFileList) throws HttpException {
		try {
			return sendResponse(request, response, session, uploadedFileList);
		} catch (Exception e) {
			throw _exceptionCast(e);
		}
	}

	public final Object sendResponse(HttpServletRequest request, HttpServletResponse response, HttpSession session, UploadUtil.UploadedFileList uploadedFileList) throws Exception {
		final Method method = _getMethod(request, response, session);
		if (method == null) {
			throw new NoSuchMethodException();
		}

		// A false result ends the request with a null result, which JServlet then sends through
		// its JSON branch.
		if (!_precall(method)) {
			return null;
		}

		final Object[] args = ServletUtil.getArgumentValueArray(method, request, response, session, uploadedFileList, _getArgumentProvider());

		final ContentType contentType = method.getAnnotation(ContentType.class);
		if (contentType != null) {
			// Set before the call so JServlet's setContentTypeIfNull keeps this type instead of
			// its per-type default.
			response.setContentType(contentType.value());
		}

		final Object instance = ModuleMethodKeeper.getInstance().getModule(method.getDeclaringClass());
		try {
			return method.invoke(instance, args);
		} catch (InvocationTargetException ite) {
			// Unwraps the reflection wrapper so _exceptionCast sees the exception thrown by the
			// module method itself.
			throw (Exception) ite.getCause();
		}
	}

	public abstract HttpException _exceptionCast(Exception e) throws HttpException;

	public abstract Method _getMethod(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws ClassNotFoundException, IllegalArgumentException, NoSuchMethodException;

	public abstract ServletUtil.ArgumentProvider _getArgumentProvider();

	public abstract boolean _precall(Method method);
}
