/*
 * Posts JSON push messages to a messaging endpoint and maps the reply into status and result
 * objects. Callers get a Message from newMessage, fill it with chained setters and to(...) calls,
 * then call send. send posts the message's JSON text with an Authorization key header through the
 * client that created it. The reply's status code and reason are always kept, but the body is
 * parsed only on 200. Recipients sit either in the single to field or in registration_ids, never
 * both, capped at 1000.
 */
package my.com.pririvo.http.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.http.util.CommUtil;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.StreamUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class GoogleCloudMessagingClient {
	
	private static final int MAX_RECIPIENT_COUNT = 1000;
	
	private String baseURL;
	private String authKey;
	private CloseableHttpClient client;

	public GoogleCloudMessagingClient(String baseURL, String authKey) {
		this.baseURL = baseURL;
		this.authKey = authKey;
		// A client with no progress or buffer-modification interceptors.
		client = DefaultClientBuilder.build();
	}

	private HttpPost getPost(Message message) {
		HttpPost post = CommUtil.getPOST(baseURL);
		post.setHeader("Authorization", "key=" + authKey);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		// The body is the JSON text from Message.toString, encoded as UTF-8 to match the
		// Content-Type header.
		post.setEntity(new StringEntity(message.toString(), "UTF-8"));
		return post;
	}
	
	private Response sendMessage(Message message) throws IOException {
		Response response = new Response();
		CloseableHttpResponse httpResponse = client.execute(getPost(message));
		StatusLine statusLine = httpResponse.getStatusLine();
		response.status = new Status(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		// The body must be read here, before close below ends access to the entity.
		response.data = getResponseData(response, httpResponse.getEntity());
		httpResponse.close();
		return response;
	}

	public Message newMessage() {
		return new Message();
	}
	
	private ResponseData getResponseData(Response response, HttpEntity responseEntity) throws IllegalStateException, IOException {
		ResponseData pushNotificationResponseData = null;
		// Non-200 replies leave data null, so callers should check getStatus before using getData.
		if (response.status.code == HttpStatus.SC_OK) {
			byte[] content = StreamUtil.getContent(responseEntity.getContent());
			// Decodes the bytes with the JVM's default charset.
			pushNotificationResponseData = JsonUtil.fromJson(new String(content), ResponseData.class);
		}
		return pushNotificationResponseData;
	}

	/**
	 * A non-static inner class, so send can reach the client that made it. The private constructor
	 * means instances come only from newMessage.
	 */
	public class Message {
		private String collapse_key;
		private Integer time_to_live;
		private String to;
		private List<String> registration_ids;
		private Boolean delay_while_idle;
		private Object data;

		private Message() {
		}

		public Message setCollapseKey(String collapseKey) {
			this.collapse_key = collapseKey;
			return this;
		}

		public Message setTimeToLive(Integer timeToLive) {
			this.time_to_live = timeToLive;
			return this;
		}

		public Message setData(Object value) {
			this.data = value;
			return this;
		}

		public Message setDelayWhileIdle(Boolean delayWhileIdle) {
			this.delay_while_idle = delayWhileIdle;
			return this;
		}

		// Multiple devices
		public Message to(List<String> ids) {
			// A null or empty list is ignored, and a one-element list goes through the
			// single-recipient path.
			if (ids != null && ids.size() != 0) {
				int size = ids.size();
				if (size == 1) {
					return to(ids.get(0));
				}
				// On the first multi-recipient add, an id already in to moves into the list, so
				// every recipient ends up in registration_ids.
				if (registration_ids == null) {
					registration_ids = new ArrayList<>();
					if (to != null) {
						registration_ids.add(to);
						to = null;
					}
				}
				// Example: with 998 ids present, adding 3 gives 1001 > 1000 and throws before
				// anything is added. Adding 2 reaches exactly 1000 and succeeds.
				if (registration_ids.size() + size > MAX_RECIPIENT_COUNT) {
					throwSizeException();
				}
				registration_ids.addAll(ids);
			}
			return this;
		}

		// One device
		public Message to(String registrationId) {
			// A second single id switches storage: after to("a") then to("b"), to is null and
			// registration_ids is [a, b].
			if (registration_ids == null) {
				if (to == null) {
					to = registrationId;
				}
				else {
					registration_ids = new ArrayList<>();
					registration_ids.add(to);
					to = null;
					registration_ids.add(registrationId);
				}
			}
			else {
				// Checked before adding, so the list can reach exactly 1000 but no more.
				if (registration_ids.size() == MAX_RECIPIENT_COUNT) {
					throwSizeException();
				}
				registration_ids.add(registrationId);
			}
			return this;
		}

		private void throwSizeException() throws RuntimeException {
			throw new RuntimeException("Max recipient size crossed.");
		}
		
		public Response send() throws ClientProtocolException, UnsupportedEncodingException, IOException {
			return GoogleCloudMessagingClient.this.sendMessage(this);
		}

		public Object getData() {
			return data;
		}

		public Boolean getDelayWhileIdle() {
			return delay_while_idle;
		}

		public String getCollapseKey() {
			return collapse_key;
		}

		public Integer getTimeToLive() {
			return time_to_live;
		}

		/**
		 * Returns only the list, so a message whose single recipient sits in to returns null here.
		 */
		public List<String> getTo() {
			return registration_ids;
		}

		@Override
		public String toString() {
			// This JSON text is also the request body that getPost sends.
			return JsonUtil.toJson(this);
		}
	}

	public class Response {

		private Status status;
		private ResponseData data;

		public Status getStatus() {
			return status;
		}

		public ResponseData getData() {
			return data;
		}
	}

	public class ResponseData {

		private int failure;
		private int success;
		private int canonical_ids;
		private long multicast_id;
		private Result[] results;

		public Result[] getResults() {
			return results;
		}

		public int getCanonicalIds() {
			return canonical_ids;
		}

		public long getMulticastId() {
			return multicast_id;
		}

		public int successCount() {
			return success;
		}

		public int failureCount() {
			return failure;
		}
	}

	public class Result {
		private String registration_id;
		private String message_id;
		private String error;

		public String getRegistrationId() {
			return registration_id;
		}

		public String getMessageId() {
			return message_id;
		}

		public String getError() {
			return error;
		}

		public boolean hasId() {
			return registration_id != null;
		}
	}

	public class Status {
		private int code;
		private String message;

		private Status(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
