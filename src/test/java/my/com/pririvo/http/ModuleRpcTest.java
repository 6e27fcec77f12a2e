/*
 * Checks module calls end to end: a proxy from getModuleProxy turns each interface call into an
 * HTTP post to a back end started once for the class, and turns the reply back into the declared
 * return type. Each test builds its own client and closes it. Client counts key exchanges, so the
 * tests can check that a key is reused, renewed once after a stale key, and not renewed in a loop
 * when every try gets 400. Other tests check that error statuses become HttpException, that pooled
 * connections are released after error replies, and that a reply shorter than its declared length
 * raises IOException.
 */
package my.com.pririvo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.BackendServer;
import my.com.pririvo.backend.BackendServlet;
import my.com.pririvo.backend.TestModule.Vehicle;
import my.com.pririvo.http.client.DefaultClientBuilder;
import my.com.pririvo.util.StringUtil;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Module RPC end to end: an HttpClientWrapper proxy, built as the app builds its main client, calls
 * a module of the back-end stand-in behind CipherKeyGenFilter and CipherFilter. On Robolectric, as
 * the app: httpclient-android logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRpcTest {

    /** The client side of my.com.pririvo.backend.TestModule: the module name is the simple name. */
    public interface TestModule {
        String describe(@Param("owner") String owner, @Param("vehicle") Vehicle vehicle) throws IOException;

        /**
         * Minutes go as a string and the server adds them, so 30 plus "15" comes back as 45.
         */
        Vehicle extend(@Param("vehicle") Vehicle vehicle, @Param("minutes") String minutes);

        String ping();

        /**
         * The test reads fields of the first element, so elements must arrive as Vehicle objects.
         */
        List<Vehicle> fleet(@Param("vehicle") Vehicle vehicle);

        /**
         * The server answers 400 to every call of this method.
         */
        String refuse(@Param("owner") String owner) throws IOException;
    }

    private static Server server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Registered before start, so the server reaches the module under its simple name,
        // TestModule.
        BackendServlet.register(my.com.pririvo.backend.TestModule.class);
        // Port 0 picks a free port; the 16-character string is the server's AES key.
        server = BackendServer.start(0, "ServerKey16Chars");
        url = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + BackendServer.SERVICE_PATH;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** The app's main client, counting key exchanges; no test here needs more than two. */
    private static class Client extends SyncModuleClient {
        /**
         * Number of updateAESKey calls over this client's life.
         */
        int keyExchanges;

        Client() {
            // Encrypted and with module names, as the app's main client.
            super(url, true, true);
        }

        @Override
        public void updateAESKey() throws IOException {
            // A third exchange fails the test, so a client that renewed its key on every 400 stops
            // here instead of looping.
            assertTrue("a key exchange loop", ++keyExchanges <= 2);
            super.updateAESKey();
        }
    }

    private static Vehicle vehicle(String plate, int minutes) {
        Vehicle vehicle = new Vehicle();
        vehicle.plate = plate;
        vehicle.minutes = minutes;
        return vehicle;
    }

    @Test
    public void callsModuleAfterKeyExchangeWithEncryptedPost() throws Exception {
        Client client = new Client();
        TestModule module = client.getModuleProxy(TestModule.class);

        // The non-ASCII owner shows that characters survive form encoding and encryption both
        // ways.
        assertEquals("Zo\u00EB: WXY 1234 for 30 min", module.describe("Zo\u00EB", vehicle("WXY 1234", 30)));
        Vehicle extended = module.extend(vehicle("WXY 1234", 30), "15");
        assertEquals("WXY 1234", extended.plate);
        assertEquals(45, extended.minutes);
        // A single exchange for both calls: the key from the first call is reused.
        assertEquals(1, client.keyExchanges);
        client.close();

        // the same call in plain text is refused: the server only takes AES-encrypted bodies
        CloseableHttpClient plain = DefaultClientBuilder.build();
        HttpPost post = new HttpPost(url);
        // No encryption and no X-Auth-Module header, so the server gets a readable body it does
        // not accept.
        post.setEntity(new StringEntityHC4("_module=TestModule&_method=describe&owner=Zoe"));
        CloseableHttpResponse response = plain.execute(post);
        assertEquals(400, response.getStatusLine().getStatusCode());
        plain.close();
    }

    @Test
    public void staleKeyIsAnsweredWith400AndANewKeyExchange() throws Exception {
        Client client = new Client();
        TestModule module = client.getModuleProxy(TestModule.class);
        assertEquals("Ali: ABC 1 for 10 min", module.describe("Ali", vehicle("ABC 1", 10)));

        // e.g. the server restarted with a new key
        client.changeAESKey(StringUtil.bytes("StaleKey16Chars!"));
        // The key set just before is unknown to the server, so the first try gets 400; the client
        // exchanges keys again and retries, which brings the count to 2.
        assertEquals("Ali: ABC 1 for 20 min", module.describe("Ali", vehicle("ABC 1", 20)));
        assertEquals(2, client.keyExchanges);
        client.close();
    }

    @Test
    public void methodWithoutParametersIsCalled() throws Exception {
        Client client = new Client();
        assertEquals("pong", client.getModuleProxy(TestModule.class).ping());
        client.close();
    }

    @Test
    public void listElementsComeAsTheDeclaredType() throws Exception {
        Client client = new Client();
        List<Vehicle> fleet = client.getModuleProxy(TestModule.class).fleet(vehicle("ABC 1", 10));
        assertEquals("ABC 1", fleet.get(0).plate);
        client.close();
    }

    @Test
    public void a400ToEveryTryEndsAfterOneNewKey() throws Exception {
        Client client = new Client();
        TestModule module = client.getModuleProxy(TestModule.class);
        // First try 400, one new key, the retry 400 again, then the 400 is thrown rather than
        // starting a third exchange.
        assertEquals(400, assertThrows(HttpException.class, () -> module.refuse("Ali")).getStatusCode());
        assertEquals(2, client.keyExchanges);
        client.close();
    }

    @Test
    public void a400WithoutEncryptionIsAnHttpError() throws Exception {
        // Unencrypted with module names: the server answers 400, raised as an HttpException
        // carrying that status.
        SyncModuleClient client = new SyncModuleClient(url, false, true);
        TestModule module = client.getModuleProxy(TestModule.class);
        assertEquals(400, assertThrows(HttpException.class, () -> module.describe("Ali", vehicle("ABC 1", 10))).getStatusCode());
        client.close();
    }

    @Test
    public void errorRepliesGiveBackTheirConnections() throws Exception {
        // the compound client: the method is the path's last part, here one the server lacks (404)
        SyncModuleClient client = new SyncModuleClient(url.replace(BackendServer.SERVICE_PATH, BackendServer.COMPOUND_PATH), false, false);
        TestModule module = client.getModuleProxy(TestModule.class);
        // Running the calls on another thread with a 20-second get bounds the wait: if a reply
        // kept its connection, the sixth call would block and get would throw a TimeoutException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // more calls than the pool's 5 connections per route; a leaked connection leaves the 6th waiting
        executor.submit(() -> {
            for (int i = 0; i < 6; i++) {
                assertThrows(HttpException.class, () -> module.describe("Ali", vehicle("ABC 1", 10)));
            }
        }).get(20, TimeUnit.SECONDS);
        executor.shutdownNow();
        client.close();
    }

    @Test
    public void replyCutShortIsAnIOError() throws Exception {
        LocalJetty jetty = new LocalJetty().serve("/cut", new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // Declares 100 bytes but writes 3, so the client reaches the end of the stream
                // before the promised length.
                response.setContentLength(100);
                response.getOutputStream().write("cut".getBytes());
            }
        }).start();
        SyncModuleClient client = new SyncModuleClient(jetty.url("/cut"), false, true);
        TestModule module = client.getModuleProxy(TestModule.class);
        assertThrows(IOException.class, () -> module.describe("Ali", vehicle("ABC 1", 10)));
        client.close();
        // Stopped after the client is closed, so the client closes while the server is still up.
        jetty.stop();
    }
}
