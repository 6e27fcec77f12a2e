/*
 * Chooses the method to call from the request's "action" parameter, asking ModuleMethodKeeper for
 * the method that matches this servlet and that name. A missing parameter returns null, which
 * DynamicMethodServlet turns into NoSuchMethodException.
 */
package my.com.pririvo.http.server.servlets;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AutoActionCallerServlet extends DynamicMethodServlet {

	private static final long serialVersionUID = -668558351474746253L;

	@Override
	public final Method _getMethod(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IllegalArgumentException, NoSuchMethodException {
		final String actionName = param(request, "action");
		if (actionName == null) {
			return null;
		}
		return ModuleMethodKeeper.getInstance().getMethod(this, actionName);
	}
}
