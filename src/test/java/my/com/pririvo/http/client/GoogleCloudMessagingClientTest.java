/*
 * Tests GoogleCloudMessagingClient against PushEndpointServlet on LocalJetty, set up once for the
 * class with a server key and two registered devices. A message is built with a collapse key, time
 * to live, data and recipients, and send returns a status and, on 200, results whose order matches
 * the recipients. The tests also cover how recipients are held before sending, the limit on their
 * number, a refused key and an unreachable endpoint.
 */
package my.com.pririvo.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.com.pririvo.http.LocalJetty;
import my.com.pririvo.push.PushEndpointServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages sent to the stand-in of Google's push endpoint. On Robolectric: httpclient-android
 * logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCloudMessagingClientTest {

    /**
     * Shared by all tests, so what it delivered can be read back after a send.
     */
    private static PushEndpointServlet endpoint;
    private static LocalJetty jetty;

    @BeforeClass
    public static void start() throws Exception {
        // Requests carrying another key are refused; the old-key test gets 401.
        endpoint = new PushEndpointServlet("server-key");
        endpoint.register("device-a");
        endpoint.register("device-b");
        jetty = new LocalJetty().serve("/send", endpoint).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void messageReachesEachRecipient() throws Exception {
        GoogleCloudMessagingClient client = new GoogleCloudMessagingClient(jetty.url("/send"), "server-key");
        GoogleCloudMessagingClient.Response response = client.newMessage().setCollapseKey("parking").setTimeToLive(600)
                .setData(Collections.singletonMap("plate", "WXY 123"))
                .to(List.of("device-a", "unknown")).to("device-b").send();

        assertEquals(200, response.getStatus().getCode());
        GoogleCloudMessagingClient.ResponseData data = response.getData();
        // Only "unknown" was never registered, so two successes and one failure.
        assertEquals(2, data.successCount());
        assertEquals(1, data.failureCount());
        GoogleCloudMessagingClient.Result[] results = data.getResults();
        assertEquals(3, results.length);
        // Each result sits at its recipient's index: device-a, then the unregistered one, with an
        // error and no id, then device-b.
        assertTrue(results[0].getMessageId().startsWith("0:"));
        assertEquals("NotRegistered", results[1].getError());
        assertNull(results[1].getMessageId());
        assertTrue(results[2].getMessageId().startsWith("0:"));
        // The data map reaches each device as one JSON object string.
        assertEquals(List.of("{\"plate\":\"WXY 123\"}"), endpoint.delivered("device-a"));
        assertEquals(List.of("{\"plate\":\"WXY 123\"}"), endpoint.delivered("device-b"));
    }

    @Test
    public void refusedKeyGivesTheStatusWithoutData() throws Exception {
        GoogleCloudMessagingClient client = new GoogleCloudMessagingClient(jetty.url("/send"), "old-key");
        GoogleCloudMessagingClient.Response response = client.newMessage().to("device-a").send();
        assertEquals(401, response.getStatus().getCode());
        assertNull(response.getData());
    }

    @Test
    public void recipientsGoFromToIntoRegistrationIdsUpToTheLimit() {
        GoogleCloudMessagingClient client = new GoogleCloudMessagingClient(jetty.url("/send"), "server-key");
        GoogleCloudMessagingClient.Message message = client.newMessage().to("device-a");
        // One recipient alone is not in getTo; adding a second puts both into the list.
        assertNull(message.getTo());
        assertEquals(List.of("device-a", "device-b"), message.to("device-b").getTo());

        List<String> many = new ArrayList<String>();
        // The two recipients above plus 998 make 1000, the most allowed; one more throws.
        for (int i = 0; i < 998; i++) {
            many.add("device-" + i);
        }
        message.to(many);
        assertEquals(1000, message.getTo().size());
        assertThrows(RuntimeException.class, () -> message.to("one-more"));
        // A list that would take the count past 1000, here 998 plus 3, throws as well.
        assertThrows(RuntimeException.class, () -> client.newMessage().to(many).to(List.of("b", "c", "d")));
    }

    @Test
    public void listAfterOneRecipientKeepsThatRecipient() {
        GoogleCloudMessagingClient client = new GoogleCloudMessagingClient(jetty.url("/send"), "server-key");
        // The recipient held alone comes first, ahead of the list that follows it.
        assertEquals(List.of("device-a", "device-b", "c"), client.newMessage().to("device-a").to(List.of("device-b", "c")).getTo());
    }

    @Test
    public void unreachableEndpointIsAnIOError() {
        // Nothing answers this address in the test, so send throws IOException instead of
        // returning a Response.
        GoogleCloudMessagingClient client = new GoogleCloudMessagingClient("http://127.0.0.1:1/send", "server-key");
        assertThrows(IOException.class, () -> client.newMessage().to("device-a").send());
    }
}
