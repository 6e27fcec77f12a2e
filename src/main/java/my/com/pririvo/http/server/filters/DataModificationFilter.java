/*
 * Runs each request and response through a BufferModification around the rest of the filter chain.
 * The request body is modified with the flag false before the chain runs. The response content
 * captured by the wrapper is modified with the flag true afterwards and handed to updateResponse.
 * Subclasses supply the modification.
 */
package my.com.pririvo.http.server.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.commons.BufferModification;
import my.com.pririvo.http.server.wrappers.ModifiableRequestWrapper;
import my.com.pririvo.http.server.wrappers.ModifiableResponseWrapper;
import my.com.pririvo.security.TranslationException;

public abstract class DataModificationFilter implements Filter {

	public abstract BufferModification getModification();

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain next)
		throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpServletResponse httpResponse = (HttpServletResponse) res;
		try {
			ModifiableRequestWrapper requestWrapper = new ModifiableRequestWrapper(httpRequest);
			ModifiableResponseWrapper responseWrapper = new ModifiableResponseWrapper(httpResponse);
			BufferModification modification = getModification();
			// With no modification, each wrapper is updated from its own content through
			// updateFromSelf instead.
			if (modification == null) {
				requestWrapper.updateFromSelf();
			} else {
				requestWrapper.updateRequest(modification.apply(requestWrapper.getContent(), false));
			}
			next.doFilter(requestWrapper, responseWrapper);
			if (modification == null) {
				responseWrapper.updateFromSelf();
			} else {
				responseWrapper.updateResponse(modification.apply(responseWrapper.getContent(), true));
			}
		} catch (TranslationException te) {
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, te.getMessage());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
