/*
 * Serves Actions, whose public methods are picked by the action parameter, on a local server and
 * checks what reaches the client for each kind of return value, for annotations, for thrown errors
 * and for a multipart upload. start creates the downloads and uploads folders in the class-wide
 * temporary folder before the server starts, and the actions read those static fields.
 * _exceptionCast turns any failure into an HTTP status with its message. A last test asks
 * ModuleMethodKeeper for a method of freshly loaded classes from two threads at once.
 */
package my.com.pririvo.http.server.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.annotations.ContentType;
import my.com.pririvo.annotations.Header;
import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.TestModule;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.LocalJetty;
import my.com.pririvo.http.util.ServletUtil;
import my.com.pririvo.http.util.UploadUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JServlet's result types, errors and uploads, served by an AutoActionCallerServlet whose public
 * methods are called by the "action" parameter.
 */
public class JServletTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static LocalJetty jetty;
    /**
     * Static because the servlet instance is made by the server, not by the test; set in start
     * before any request.
     */
    static File downloads;
    static File uploads;

    /** The application's servlet: each public method is an action. */
    public static class Actions extends AutoActionCallerServlet {

        public JResult report(@Param("name") String name, final HttpServletResponse response) {
            // For name "daily" the test expects Content-Disposition attachment;
            // filename="daily.csv".
            JResult result = new JResult("plate,minutes\nWXY 123,30\n", "text/csv", new JResult.Disposition(name + ".csv"));
            // The test finds X-Report on the reply, so this task runs before the response is
            // committed.
            result.setPre(new Task() {
                @Override
                public void run() {
                    response.setHeader("X-Report", "ready");
                }
            });
            return result;
        }

        public File file(@Param("name") String name) {
            return new File(downloads, name);
        }

        public InputStream stream() {
            return new ByteArrayInputStream("streamed".getBytes(StandardCharsets.US_ASCII));
        }

        public byte[] bytes() {
            return new byte[] { 0, 1, 2, (byte) 255 };
        }

        public Dispatch forward() {
            // The servlet hands the request and response to execute instead of writing a value
            // itself.
            return new Dispatch() {
                @Override
                public void execute(javax.servlet.http.HttpServletRequest request, HttpServletResponse response) throws IOException {
                    try {
                        // Forwards back into this servlet as the greet action, so the client gets
                        // greet's text; ServletException is wrapped because execute declares only
                        // IOException.
                        request.getRequestDispatcher("/actions?action=greet&name=Forwarded").forward(request, response);
                    } catch (ServletException e) {
                        throw new IOException(e);
                    }
                }
            };
        }

        public String greet(@Param("name") String name) {
            // The é checks that text is sent as UTF-8, which the test sees in both the charset and
            // the body.
            return "Selamat datang, " + name + " \u00e9";
        }

        public Vehicle extend(@Param("vehicle") Vehicle vehicle, @Param("minutes") String minutes) {
            // vehicle arrives as JSON and is read into a Vehicle; for 30 minutes and "15" the
            // reply holds 45. A non-numeric minutes throws NumberFormatException, which
            // _exceptionCast turns into 500.
            vehicle.minutes += Integer.parseInt(minutes);
            return vehicle;
        }

        /**
         * Replaces the text/plain;charset=UTF-8 a String action otherwise gets.
         */
        @ContentType("text/html; charset=UTF-8")
        public String page() {
            return "<b>Parking</b>";
        }

        public String token(@Header("X-Token") String token) {
            return "token " + token;
        }

        public String locked() throws HttpException {
            // Passed through _exceptionCast unchanged, so the client gets 403 with the message in
            // the error header.
            throw new HttpException(403, "Account locked");
        }

        public List<UploadUtil.UploadedFileInfo> upload(@Param("owner") String owner, UploadUtil.UploadedFileList files) {
            // Writes into the owner's folder under uploads; the test makes that folder before
            // sending.
            files.writeTo(new File(uploads, owner));
            return files.getInfo();
        }

        /**
         * Not public, so not an action: asking for it gives 404.
         */
        protected String hidden() {
            return "hidden";
        }

        @Override
        public HttpException _exceptionCast(Exception e) {
            if (e instanceof HttpException) {
                return (HttpException) e;
            }
            // A missing or non-public action arrives as NoSuchMethodException and becomes 404;
            // anything else is 500 with the exception's text.
            return new HttpException(e instanceof NoSuchMethodException ? 404 : 500, e.toString());
        }

        @Override
        public ServletUtil.ArgumentProvider _getArgumentProvider() {
            return null;
        }

        @Override
        public boolean _precall(Method method) {
            // Lets every resolved method run, so these tests see no access checks.
            return true;
        }
    }

    /**
     * Read from and written to JSON by field name, as plate and minutes.
     */
    public static class Vehicle {
        String plate;
        int minutes;
    }

    @BeforeClass
    public static void start() throws Exception {
        downloads = folder.newFolder("downloads");
        uploads = folder.newFolder("uploads");
        jetty = new LocalJetty().serve("/actions", Actions.class).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void actionsAnswerWithEachResultType() throws Exception {
        LocalJetty.Reply report = jetty.get("/actions?action=report&name=daily");
        assertEquals(200, report.status);
        assertEquals("text/csv", report.header("Content-Type"));
        assertEquals("attachment; filename=\"daily.csv\"", report.header("Content-Disposition"));
        assertEquals("ready", report.header("X-Report"));
        assertEquals("plate,minutes\nWXY 123,30\n", report.text());

        Files.write(new File(downloads, "ticket.bin").toPath(), new byte[] { 9, 8, 7 });
        LocalJetty.Reply file = jetty.get("/actions?action=file&name=ticket.bin");
        // File and InputStream results are sent as application/octet-stream.
        assertEquals("application/octet-stream", file.header("Content-Type"));
        assertArrayEquals(new byte[] { 9, 8, 7 }, file.body);

        LocalJetty.Reply stream = jetty.get("/actions?action=stream");
        assertEquals("application/octet-stream", stream.header("Content-Type"));
        assertEquals("streamed", stream.text());

        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, jetty.get("/actions?action=bytes").body);

        LocalJetty.Reply greet = jetty.get("/actions?action=greet&name=Aminah");
        // Spaces are removed because the charset may be written after "; ".
        assertEquals("text/plain;charset=UTF-8", greet.header("Content-Type").replace(" ", ""));
        assertEquals("Selamat datang, Aminah \u00e9", greet.text());

        assertEquals("Selamat datang, Forwarded \u00e9", jetty.get("/actions?action=forward").text());

        // The vehicle value is the URL-encoded JSON {"plate":"WXY 123","minutes":30}.
        LocalJetty.Reply json = jetty.get("/actions?action=extend&minutes=15&vehicle=%7B%22plate%22%3A%22WXY%20123%22%2C%22minutes%22%3A30%7D");
        assertEquals("application/json", json.header("Content-Type"));
        assertEquals("{\"plate\":\"WXY 123\",\"minutes\":45}", json.text());
    }

    @Test
    public void annotationsSetTheContentTypeAndPassHeaders() throws Exception {
        LocalJetty.Reply page = jetty.get("/actions?action=page");
        assertEquals("text/html;charset=UTF-8", page.header("Content-Type").replace(" ", ""));
        assertEquals("<b>Parking</b>", page.text());

        // Sends the X-Token header with no body; @Header puts its value in the token parameter.
        LocalJetty.Reply token = jetty.request("/actions?action=token", Collections.singletonMap("X-Token", "abc123"), null);
        assertEquals("token abc123", token.text());
    }

    @Test
    public void errorsAreSentAsTheirStatus() throws Exception {
        LocalJetty.Reply locked = jetty.get("/actions?action=locked");
        assertEquals(403, locked.status);
        assertEquals("Account locked", locked.header(JServlet.ERROR_MESSAGE_HEADER_KEY));

        // No action, an unknown one, and a method that is not public: no such method.
        assertEquals(404, jetty.get("/actions").status);
        assertEquals(404, jetty.get("/actions?action=nothing").status);
        assertEquals(404, jetty.get("/actions?action=hidden").status);
    }

    @Test
    public void multipartUploadIsSavedUnderItsOwnName() throws Exception {
        // The multipart body is built by hand: an action field, an owner field and a file part
        // whose filename carries a folder.
        String boundary = "----plate-photos";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nupload\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"owner\"\r\n\r\naminah\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"camera/plate.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        // Since 7 and 256 share no factor, i*7 covers every byte value within 256 entries, CR (13)
        // and LF (10) among them, so the parser must not end the part early on them.
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        body.write(photo);
        // The CRLF before the closing boundary belongs to the framing, not the file, so the saved
        // file must equal photo exactly.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        new File(uploads, "aminah").mkdir();

        LocalJetty.Reply reply = jetty.request("/actions",
                Collections.singletonMap("Content-Type", "multipart/form-data; boundary=" + boundary), body.toByteArray());

        assertEquals(200, reply.status);
        // The folder part of camera/plate.png is dropped: the file is listed and saved as
        // plate.png.
        assertEquals("[{\"fileName\":\"plate.png\",\"success\":true}]", reply.text());
        File saved = new File(uploads, "aminah/plate.png");
        assertTrue(saved.isFile());
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void newModuleClassHasItsMethodsForConcurrentCalls() throws Exception {
        // A loader with a null parent loads TestModule and Param itself from these locations, so
        // each round yields a new Class that ModuleMethodKeeper has not seen.
        URL[] classes = { TestModule.class.getProtectionDomain().getCodeSource().getLocation(),
                Param.class.getProtectionDomain().getCodeSource().getLocation() };
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 100; i++) {
            Class<?> module = new URLClassLoader(classes, null).loadClass(TestModule.class.getName());
            // Both tasks ask the shared keeper for describe on the same new class at once; each
            // must get the method.
            Callable<Method> call = () -> ModuleMethodKeeper.getInstance().getMethod(module, "describe");
            for (Future<Method> method : pool.invokeAll(List.of(call, call))) {
                assertEquals("describe", method.get().getName());
            }
        }
        pool.shutdown();
    }
}
