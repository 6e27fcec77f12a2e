/*
 * Checks the byte counts that DefaultClientBuilder's interceptors report while a request is sent
 * and its reply read. One path goes through a module proxy call whose handler receives both the
 * counts and the content; another uses a plain client with ByteArrayResponseHandler, whose
 * listener reports bytes read and percentages. The server is BackendServlet behind CipherFilter on
 * LocalJetty, with an echo module that repeats its data. Progress records each report, and
 * assertCountsUpTo checks that the counts rise strictly and end exactly at the total.
 */
package my.com.pririvo.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.BackendServlet;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.LocalJetty;
import my.com.pririvo.http.SyncModuleClient;
import my.com.pririvo.http.client.interceptors.UpDownProgressListener;
import my.com.pririvo.http.server.filters.CipherFilter;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Upload and download byte counts of DefaultClientBuilder's interceptors, reported to a
 * ModuleResponseHandler and to ByteArrayResponseHandler's listener, against the back-end stand-in's
 * servlet. On Robolectric: httpclient-android logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferProgressTest {

    /** The server side. */
    public static class Backend {
        public static class EchoModule {
            /**
             * The reply is data repeated times, as UTF-8 bytes: "abcd" and "2500" give 10000
             * bytes.
             */
            public byte[] echo(@Param("data") String data, @Param("times") String times) {
                return data.repeat(Integer.parseInt(times)).getBytes(StandardCharsets.UTF_8);
            }
        }
    }

    /** The client side of Backend.EchoModule. */
    public interface EchoModule {
        /**
         * The handler is the last argument and not a form field; it receives the progress reports
         * and, through Client.execute, the content.
         */
        byte[] echo(@Param("data") String data, @Param("times") String times, ModuleResponseHandler<byte[]> handler);
    }

    /** Plain, with module names; hands the content to the call's handler as the app's execute does. */
    private static class Client extends SyncModuleClient {
        Client() {
            super(jetty.url("/service"), false, true);
        }

        @Override
        public <T> T execute(ModuleRequest<T> moduleRequest) throws Exception {
            // The request runs on this thread; the handler then gets the content with no
            // exception, as the app's execute hands it over.
            T content = super.execute(moduleRequest);
            moduleRequest.getResponseHandler().handle(content, null);
            return content;
        }
    }

    /** Records every report as {total, transferred}. */
    private static class Progress extends ModuleResponseHandler<byte[]> implements UpDownProgressListener {
        /**
         * Upload and download reports, in the order they came.
         */
        final List<long[]> up = new ArrayList<long[]>();
        final List<long[]> down = new ArrayList<long[]>();
        byte[] content;

        @Override
        public void handle(byte[] content, Exception ex) {
            this.content = content;
        }

        @Override
        public void upload(long totalBytes, long uploadedBytes) {
            up.add(new long[] { totalBytes, uploadedBytes });
        }

        @Override
        public void download(long totalBytes, long downloadedBytes) {
            down.add(new long[] { totalBytes, downloadedBytes });
        }

        /**
         * The interceptors call up and down; forwarding them to upload and download puts both
         * kinds of report into the same lists.
         */
        @Override
        public void up(long totalByteCount, long transferredByteCount) {
            upload(totalByteCount, transferredByteCount);
        }

        @Override
        public void down(long totalByteCount, long transferredByteCount) {
            download(totalByteCount, transferredByteCount);
        }
    }

    private static LocalJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Registered before the server starts, so the servlet can find EchoModule by name.
        BackendServlet.register(Backend.EchoModule.class);
        // CipherFilter without a key: no encryption, but the module call is read from the body.
        jetty = new LocalJetty().filter(CipherFilter.class).serve("/service", BackendServlet.class).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /** Counts grow to the total, which is the last count. */
    private static void assertCountsUpTo(long total, List<long[]> reports) {
        // Starting from 0 means the first count must be positive.
        long previous = 0;
        for (long[] report : reports) {
            assertEquals(total, report[0]);
            assertTrue(report[1] > previous);
            previous = report[1];
        }
        // With no reports, previous stays 0, so an empty list fails for any positive total.
        assertEquals(total, previous);
    }

    @Test
    public void moduleCallReportsItsUploadAndDownload() throws Exception {
        Client client = new Client();
        Progress progress = new Progress();
        String data = "0123456789".repeat(300);
        // 3000 characters echoed 4 times gives 12000 bytes.
        byte[] result = client.getModuleProxy(EchoModule.class).echo(data, "4", progress);
        client.close();

        assertEquals(12000, result.length);
        assertArrayEquals(result, progress.content);
        // The upload is the form body: the field names and values with the 3000 digits, which need
        // no escaping, so its length is the bare form plus 3000.
        assertCountsUpTo("_module=EchoModule&_method=echo&data=&times=4".length() + 3000, progress.up);
        assertCountsUpTo(12000, progress.down);
        // More than one report shows progress comes while the reply is read, not only at its end.
        assertTrue(progress.down.size() > 1);
    }

    @Test
    public void byteArrayHandlerReportsTheDownloadInItsBuffers() throws Exception {
        Progress progress = new Progress();
        final List<Long> counts = new ArrayList<Long>();
        final List<Integer> percents = new ArrayList<Integer>();
        // getPercentProgress is the handler's own conversion of bytes read into a percentage.
        ByteArrayResponseHandler.DownloadProgressListener listener = new ByteArrayResponseHandler.DownloadProgressListener() {
            @Override
            public void updateProgress(long downloadedBytes) {
                counts.add(downloadedBytes);
                percents.add(getPercentProgress(downloadedBytes));
            }
        };
        // The interceptors report to progress for every request made with this client.
        CloseableHttpClient client = DefaultClientBuilder.build(progress);
        HttpPost post = new HttpPost(jetty.url("/service"));
        // 4 characters times 2500 gives a 10000-byte reply.
        String form = "_module=EchoModule&_method=echo&data=abcd&times=2500";
        post.setEntity(new StringEntityHC4(form, org.apache.http.entity.ContentType.APPLICATION_FORM_URLENCODED));

        // With a 4096-byte buffer, each listener report follows at most one buffer, so the first
        // count is at most 4096.
        byte[] body = client.execute(post, new ByteArrayResponseHandler(listener, 4096));
        assertEquals(10000, body.length);
        assertEquals(Long.valueOf(10000), counts.get(counts.size() - 1));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        assertTrue(counts.get(0) <= 4096);
        assertCountsUpTo(form.length(), progress.up);
        assertCountsUpTo(10000, progress.down);

        // The query names an unregistered module, so the servlet answers 404, which the handler
        // throws with no message; no listener and a zero buffer are enough for this call.
        HttpException e = assertThrows(HttpException.class, () -> client.execute(
                new HttpGet(jetty.url("/service?_module=NoModule&_method=echo")), new ByteArrayResponseHandler(null, 0)));
        assertEquals(404, e.getStatusCode());
        assertNull(e.getMessage());
        client.close();
    }

    @Test
    public void chunkedDownloadHasNoNegativePercent() throws Exception {
        final List<Integer> percents = new ArrayList<Integer>();
        ByteArrayResponseHandler.DownloadProgressListener listener = new ByteArrayResponseHandler.DownloadProgressListener() {
            @Override
            public void updateProgress(long downloadedBytes) {
                percents.add(getPercentProgress(downloadedBytes));
            }
        };
        CloseableHttpClient client = DefaultClientBuilder.build();
        // longer than the server's buffer, so sent chunked, without a length
        HttpPost post = new HttpPost(jetty.url("/service"));
        // 4 characters times 25000 gives 100000 bytes.
        post.setEntity(new StringEntityHC4("_module=EchoModule&_method=echo&data=abcd&times=25000",
                org.apache.http.entity.ContentType.APPLICATION_FORM_URLENCODED));
        byte[] body = client.execute(post, new ByteArrayResponseHandler(listener, 4096));
        client.close();
        assertEquals(100000, body.length);
        // With no length sent, no total is known, and each percentage must still be at least zero.
        assertTrue(Collections.min(percents) >= 0);
    }
}
