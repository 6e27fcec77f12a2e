/*
 * Reports download progress by wrapping each response entity in a ProgressAwareEntity. As the
 * content is read, the listener calls UpDownProgressListener.down with the declared length and the
 * running total.
 */
package my.com.pririvo.http.client.interceptors;

import java.io.IOException;

import my.com.pririvo.http.HttpException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class ResponseDownloadInterceptor implements HttpResponseInterceptor {

	private UpDownProgressListener upDownProgressListener;
	/**
	 * Set for each response and read by the listener on every callback, so it holds the length of
	 * the latest processed response.
	 */
	private long totalByteCount;
	private ByteTransferProgressListener byteTransferProgressListener = new ByteTransferProgressListener() {

		public void transferred(long byteCountTransferred) {
			upDownProgressListener.down(totalByteCount, byteCountTransferred);
		}
	};

	public ResponseDownloadInterceptor(UpDownProgressListener upDownProgressListener) {
		this.upDownProgressListener = upDownProgressListener;
	}

	public void process(final HttpResponse response, final HttpContext context)
		throws HttpException, IOException {

		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}
		this.totalByteCount = entity.getContentLength();
		response.setEntity(new ProgressAwareEntity(entity, this.byteTransferProgressListener));
	}
}
