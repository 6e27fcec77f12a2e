/*
 * Declares a single unit of work that takes no arguments and returns nothing.
 */
package my.com.pririvo.http.server.servlets;

public interface Task {

	void run();

}
