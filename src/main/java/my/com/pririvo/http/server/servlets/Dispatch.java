package my.com.pririvo.http.server.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A result that writes the response itself, e.g. by forwarding the request elsewhere.
 */
public interface Dispatch {
	/**
	 * The implementation writes the whole response; IOException comes from that writing.
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
