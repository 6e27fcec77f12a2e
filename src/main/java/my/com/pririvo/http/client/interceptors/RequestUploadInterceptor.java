/*
 * Reports upload progress by wrapping each outgoing request entity in a ProgressAwareEntity. Its
 * listener forwards the entity's declared length and the running byte count to
 * UpDownProgressListener.up.
 */
package my.com.pririvo.http.client.interceptors;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class RequestUploadInterceptor implements HttpRequestInterceptor {

	private UpDownProgressListener upDownProgressListener;
	/**
	 * Holds the length of the most recently processed request; the listener reads this field at
	 * every callback rather than capturing the value.
	 */
	private long totalByteCount;
	private ByteTransferProgressListener byteTransferProgressListener = new ByteTransferProgressListener() {

		public void transferred(long byteCountTransferred) {
			upDownProgressListener.up(totalByteCount, byteCountTransferred);
		}
	};

	public RequestUploadInterceptor(UpDownProgressListener upDownProgressListener) {
		this.upDownProgressListener = upDownProgressListener;
	}

	@Override
	public void process(HttpRequest request, HttpContext context)
		throws HttpException, IOException {

		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
			HttpEntity entity = enclosingRequest.getEntity();
			if (entity == null) {
				return;
			}
			// For a 1000-byte entity read in chunks of 400, 400 and 200, up receives (1000, 400),
			// (1000, 800) and (1000, 1000).
			this.totalByteCount = entity.getContentLength();
			enclosingRequest.setEntity(new ProgressAwareEntity(entity, byteTransferProgressListener));
		}
	}
}
