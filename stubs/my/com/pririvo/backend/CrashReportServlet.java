// Part of the back-end stand-in (the app's server, which is not here): where the app's crash
// handler posts a crash report, a form with its file name and stack trace.
package my.com.pririvo.backend;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrashReportServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** Keeps the report in Store.crashReports under its file name. */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String filename = request.getParameter("filename");
        String stacktrace = request.getParameter("stacktrace");
        synchronized (Store.class) {
            Store.get().crashReports.put(filename, stacktrace);
        }
        System.err.println("Crash report " + filename);
        response.setContentType("text/plain; charset=UTF-8");
        response.getWriter().write("0");
    }
}
