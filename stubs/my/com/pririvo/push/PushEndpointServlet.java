// Stand-in for Google Cloud Messaging's HTTP send endpoint (Google's push server, not here): it takes
// the JSON message that GoogleCloudMessagingClient posts, checks the server key, and answers one
// result per recipient: a message id for a device registered with it, "NotRegistered" for any other.
package my.com.pririvo.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PushEndpointServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private final String serverKey;
    /** Registration id of each device to the data (JSON) of the messages delivered to it. */
    private final Map<String, List<String>> inboxes = new ConcurrentHashMap<String, List<String>>();
    private final AtomicLong ids = new AtomicLong();

    public PushEndpointServlet(String serverKey) {
        this.serverKey = serverKey;
    }

    /** A device registers with the push server under its registration id. */
    public void register(String registrationId) {
        inboxes.put(registrationId, new CopyOnWriteArrayList<String>());
    }

    public List<String> delivered(String registrationId) {
        return inboxes.get(registrationId);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!("key=" + serverKey).equals(request.getHeader("Authorization"))) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
            return;
        }
        JsonObject message;
        try {
            message = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Malformed JSON");
            return;
        }
        List<String> recipients = new ArrayList<String>();
        if (message.has("to")) {
            recipients.add(message.get("to").getAsString());
        }
        if (message.has("registration_ids")) {
            for (JsonElement id : message.getAsJsonArray("registration_ids")) {
                recipients.add(id.getAsString());
            }
        }
        if (recipients.isEmpty()) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing \"to\" or \"registration_ids\"");
            return;
        }
        String data = message.has("data") ? message.get("data").toString() : null;
        JsonArray results = new JsonArray();
        int success = 0;
        for (String recipient : recipients) {
            JsonObject result = new JsonObject();
            List<String> inbox = inboxes.get(recipient);
            // Any id that was never registered gets "NotRegistered" here, including a malformed
            // one, where Google's server would answer "InvalidRegistration".
            if (inbox == null) {
                result.addProperty("error", "NotRegistered");
            } else {
                inbox.add(data);
                result.addProperty("message_id", "0:" + ids.incrementAndGet());
                success++;
            }
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", ids.incrementAndGet());
        answer.addProperty("success", success);
        answer.addProperty("failure", recipients.size() - success);
        // The count is always 0 and no result carries a registration_id, while Google's server
        // reports a newer canonical id when a device has one.
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        response.setContentType("application/json; charset=UTF-8");
        response.getOutputStream().write(answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
