package my.com.pririvo.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberResponse;
import my.com.pririvo.ecoupon.parking.model.beans.InitData;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.SyncModuleClient;
import my.com.pririvo.http.client.ModuleResponseHandler;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The back-end stand-in through clients built as CommunicationCore builds the app's two: the
 * module client (encrypted, module names) and the compound client (JSON body, method in the path).
 * On Robolectric, as the app: httpclient-android logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {

    /** As the app's CustomerModule declares them (throws: a synchronous call passes on the 401). */
    public interface CustomerModule {
        String signIn(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);

        String signUp(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);

        InitData downloadInitData(ModuleResponseHandler<InitData> handler) throws IOException;
    }

    /** As the app's CompoundModule declares it; the request is a JSON object with the car number. */
    public interface CompoundModule {
        GetDataByCarNumberResponse GetDataByCarNumber(ModuleResponseHandler<GetDataByCarNumberResponse> handler,
                @Param("NotUsed") String request);
    }

    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        Store.reset();
        server = BackendServer.start(0, "ServerKey16Chars");
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Customer customer(String email, String password) {
        Customer customer = new Customer();
        customer.setEmail(email);
        customer.setPwd(password);
        customer.setCustname("Aina");
        return customer;
    }

    @Test
    public void signUpVerifySignInAndDownloadInitData() throws Exception {
        SyncModuleClient client = new SyncModuleClient(base + BackendServer.SERVICE_PATH, true, true);
        CustomerModule module = client.getModuleProxy(CustomerModule.class);
        try {
            module.downloadInitData(null);
            fail("no customer is signed in yet");
        } catch (HttpException e) {
            assertEquals(401, e.getStatusCode());
        }

        assertEquals("0", module.signUp(null, customer("aina@example.com", "secret1")));
        assertEquals("C0001", module.signUp(null, customer("AINA@example.com", "other")));
        assertEquals("C0006", module.signIn(null, customer("aina@example.com", "secret1")));
        Store.get().verifyEmail("aina@example.com");
        assertEquals("C0007", module.signIn(null, customer("aina@example.com", "wrong")));
        assertEquals("0", module.signIn(null, customer("aina@example.com", "secret1")));

        InitData initData = module.downloadInitData(null);
        assertEquals("aina@example.com", initData.getCustomer().getEmail());
        assertNull(initData.getCustomer().getPwd());
        assertEquals(Store.get().councils.size(), initData.getCouncils().size());
        assertEquals(0, initData.getCouncils().get(0).getBalamt().signum());
        assertEquals(Store.get().zones.size(), initData.getZones().getList().size());
        assertEquals(Store.get().areas.size(), initData.getArea().getCount());
        // a table as ComboMaker.getCombo reads it: the header names the fields of the app's Color
        assertTrue(initData.getColor().startsWith("value\u00a8text\r\nBLK\u00a8Black\r\n"));
        assertEquals(0, initData.getVehicles().getList().size());
        client.close();
    }

    @Test
    public void compoundLookupByCarNumber() throws Exception {
        SyncModuleClient client = new SyncModuleClient(base + BackendServer.COMPOUND_PATH, false, false);
        CompoundModule module = client.getModuleProxy(CompoundModule.class);
        assertEquals("30.00", module.GetDataByCarNumber(null, "{\"no\":\"jhb1234\"}").getD().getAmnkmp());
        assertNull(module.GetDataByCarNumber(null, "{\"no\":\"XYZ1\"}").getD());
        client.close();
    }
}
