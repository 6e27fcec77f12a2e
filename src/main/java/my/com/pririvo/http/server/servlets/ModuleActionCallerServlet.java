/*
 * Resolves the reflective method that a request asks for. The module and method names come from
 * the "_module" and "_method" header or parameter. A subclass maps the module name to a class, and
 * the shared ModuleMethodKeeper cache supplies the public method.
 */
package my.com.pririvo.http.server.servlets;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import my.com.pririvo.http.util.ServletUtil;

/**
 * ModuleActionCallerServlet
 * <p>
 * Customizable servlet for method call.
 * 
 */

public abstract class ModuleActionCallerServlet extends DynamicMethodServlet {

	private static final long serialVersionUID = 2533330367336075795L;

	public static final String KEY_MODULE = "_module";

	public static final String KEY_METHOD = "_method";

	/**
	 * Returns null when either name is absent, so such a request yields no method rather than an
	 * error. A module name the subclass cannot map raises ClassNotFoundException, and an unknown
	 * or non-public method name raises NoSuchMethodException from the cache.
	 */
	@Override
	public final Method _getMethod(HttpServletRequest request, HttpServletResponse response, HttpSession session)
			throws ClassNotFoundException, IllegalArgumentException, NoSuchMethodException {
		String moduleName = getModuleName(request);
		String methodName = getMethodName(request);
		if (moduleName == null || methodName == null) {
			return null;
		}
		Class<?> moduleClass = _getModuleClass(moduleName);
		if (moduleClass == null) {
			throw new ClassNotFoundException("'" + moduleName + "' not found.");
		}
		return ModuleMethodKeeper.getInstance().getMethod(moduleClass, methodName);
	}

	/**
	 * Extract module name from request
	 * 
	 * @param request
	 * @return
	 */
	public static String getModuleName(HttpServletRequest request) {
		return ServletUtil.getHeaderOrParameter(request, KEY_MODULE);
	}

	/**
	 * Extract method name from request
	 * 
	 * @param request
	 * @return
	 */
	public static String getMethodName(HttpServletRequest request) {
		return ServletUtil.getHeaderOrParameter(request, KEY_METHOD);
	}

	/**
	 * Maps a module name taken from the request to its class; returning null makes _getMethod
	 * throw ClassNotFoundException.
	 */
	public abstract Class<?> _getModuleClass(String moduleName) throws ClassNotFoundException;

}
