package my.com.pririvo.http;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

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
        String describe(@Param("owner") String owner, @Param("vehicle") Vehicle vehicle);

        Vehicle extend(@Param("vehicle") Vehicle vehicle, @Param("minutes") String minutes);
    }

    private static Server server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServlet.register(my.com.pririvo.backend.TestModule.class);
        server = BackendServer.start(0, "ServerKey16Chars");
        url = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + BackendServer.SERVICE_PATH;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** The app's main client, counting key exchanges. */
    private static class Client extends SyncModuleClient {
        int keyExchanges;

        Client() {
            super(url, true, true);
        }

        @Override
        public void updateAESKey() throws IOException {
            keyExchanges++;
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

        assertEquals("Zo\u00EB: WXY 1234 for 30 min", module.describe("Zo\u00EB", vehicle("WXY 1234", 30)));
        Vehicle extended = module.extend(vehicle("WXY 1234", 30), "15");
        assertEquals("WXY 1234", extended.plate);
        assertEquals(45, extended.minutes);
        assertEquals(1, client.keyExchanges);
        client.close();

        // the same call in plain text is refused: the server only takes AES-encrypted bodies
        CloseableHttpClient plain = DefaultClientBuilder.build();
        HttpPost post = new HttpPost(url);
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
        assertEquals("Ali: ABC 1 for 20 min", module.describe("Ali", vehicle("ABC 1", 20)));
        assertEquals(2, client.keyExchanges);
        client.close();
    }
}
