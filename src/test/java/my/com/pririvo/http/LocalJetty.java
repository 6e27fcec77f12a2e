/*
 * Runs an embedded Jetty server on the loopback address, with one root context that gets servlets
 * and an every-path filter through chained calls, and a small client for it. The calls go in this
 * order: construct, then serve or filter, then start, then url, get or request, then stop. The url
 * method reads the port the first connector actually bound, and request returns the status, the
 * whole body and access to the headers in a Reply.
 */
package my.com.pririvo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Jetty 8 at 127.0.0.1 on a free port, serving the servlets a test gives it, and a plain JDK
 * client for it.
 */
public class LocalJetty {

    /**
     * Port 0 lets the system pick a free port, so a fixed port never clashes; the real port is
     * read back in url.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

    public LocalJetty() {
        context.setContextPath("/");
        server.setHandler(context);
    }

    /**
     * Jetty creates the servlet from its class; returning this lets registrations chain into
     * start.
     */
    public LocalJetty serve(String path, Class<? extends Servlet> servlet) {
        context.addServlet(servlet, path);
        return this;
    }

    /**
     * Takes a ready instance, so a test can keep a reference and inspect the servlet's state
     * afterwards.
     */
    public LocalJetty serve(String path, Servlet servlet) {
        context.addServlet(new ServletHolder(servlet), path);
        return this;
    }

    /**
     * Matches every path but only direct requests, not forwards or includes.
     */
    public LocalJetty filter(Class<? extends Filter> filter) {
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        return this;
    }

    public LocalJetty start() throws Exception {
        server.start();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Meaningful only after start, once the connector is bound to its chosen port.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + path;
    }

    /**
     * Sends a request (a POST when body is not null) and reads the whole answer, error or not.
     */
    public Reply request(String path, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
        }
        Reply reply = new Reply();
        // Asking for the status sends the request and waits for the reply, after any body was
        // written above.
        reply.status = connection.getResponseCode();
        reply.connection = connection;
        // HttpURLConnection throws from getInputStream on status 400 or above, so error replies
        // are read from the error stream; that may be null when there is no body, which leaves an
        // empty byte array.
        InputStream is = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (is != null) {
            is.transferTo(bytes);
            is.close();
        }
        reply.body = bytes.toByteArray();
        return reply;
    }

    public Reply get(String path) throws IOException {
        return request(path, null, null);
    }

    public static class Reply {
        public int status;
        public byte[] body;
        /**
         * Kept so header can read response headers after the body has been consumed.
         */
        HttpURLConnection connection;

        public String header(String name) {
            return connection.getHeaderField(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
