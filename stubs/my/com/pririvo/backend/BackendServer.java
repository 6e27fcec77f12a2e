// Stand-in for the app's back end (a server that is not here): starts BackendServlet on Jetty at
// 127.0.0.1, behind the library's CipherKeyGenFilter and CipherFilter, as that server serves it.
package my.com.pririvo.backend;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import my.com.pririvo.http.server.filters.CipherFilter;
import my.com.pririvo.http.server.filters.CipherKeyGenFilter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8089;
    /** The module servlet's path: the base URL is http://127.0.0.1:port/service */
    public static final String SERVICE_PATH = "/service";
    /** The compound service: the method name follows, as in http://127.0.0.1:port/compound/GetDataByCarNumber */
    public static final String COMPOUND_PATH = "/compound/";
    /** Where crash reports are posted. */
    public static final String EXCEPTION_PATH = "/exception";

    private static final String PARAM_AES_KEY = "my.com.pririvo.http.server.filters.aes.key";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Starts the server; port 0 takes a free port (see the connector's local port). The AES key is
     * text of 16, 24 or 32 ASCII characters, whose bytes are the key.
     */
    public static Server start(int port, String aesKey) throws Exception {
        Server server = new Server(new InetSocketAddress(HOST, port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
        context.addFilter(CipherKeyGenFilter.class, SERVICE_PATH, request);
        FilterHolder cipherFilter = new FilterHolder(CipherFilter.class);
        cipherFilter.setInitParameter(PARAM_AES_KEY, aesKey);
        context.addFilter(cipherFilter, SERVICE_PATH, request);
        context.addServlet(BackendServlet.class, SERVICE_PATH);
        context.addServlet(CompoundServlet.class, COMPOUND_PATH + "*");
        context.addServlet(CrashReportServlet.class, EXCEPTION_PATH);
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * A new 128-bit AES key on each start, as text whose bytes are the key.
     */
    private static String newAESKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * The port is the first argument, else the system property backend.port, else 8089. The
     * system property backend.customer ("email:password:name") signs up a customer whose email is
     * verified.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        String customer = System.getProperty("backend.customer");
        if (customer != null) {
            String[] fields = customer.split(":", 3);
            Store.get().seedCustomer(fields[0], fields[1], fields.length > 2 ? fields[2] : fields[0]);
        }
        Server server = start(port, newAESKey());
        System.out.println("Back end at http://" + HOST + ":" + port + SERVICE_PATH);
        server.join();
    }
}
