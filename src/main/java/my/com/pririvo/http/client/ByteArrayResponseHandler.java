/*
 * Turns an HTTP response into its whole body as a byte array and throws an HttpException for any
 * status outside the accepted list. Before reading, the entity's declared length is given to the
 * optional progress listener. The same listener is then handed to StreamUtil while the body is
 * copied, so a subclass can report progress.
 */
package my.com.pririvo.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import my.com.pririvo.http.HttpException;
import my.com.pririvo.util.StreamUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {
	private DownloadProgressListener progressListener;
	private int bufferSize;
	
	public ByteArrayResponseHandler(DownloadProgressListener progressListener, int bufferSize) {
		this.progressListener = progressListener;
		this.bufferSize = bufferSize;
	}

	private static Integer[] OK_RESPONSES = {
		HttpStatus.SC_OK
	};

	@Override
	public byte[] handleResponse(HttpResponse response) throws IOException, HttpException {
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Only 200 is accepted; any other code, including other 2xx codes, is thrown without
		// status text.
		if (Arrays.asList(OK_RESPONSES).indexOf(statusCode) == -1) {
			throw new HttpException(statusCode);
		}
		InputStream entityContent = response.getEntity().getContent();
		long totalBytes = response.getEntity().getContentLength();
		if (progressListener != null) {
			progressListener.setTotalBytes(totalBytes);
		}
		return StreamUtil.getContent(entityContent, bufferSize, progressListener);
	}

	public static abstract class DownloadProgressListener {
		private long totalBytes;

		private void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}

		public int getPercentProgress(long progressBytes) {
			// Example: 250 of 1000 bytes gives 25. An unknown length (-1) or 0 yields 0 instead of
			// dividing by zero.
			return totalBytes > 0 ? (int) (100f * progressBytes / totalBytes) : 0;
		}
		
		public abstract void updateProgress(long downloadedBytes);
	}
}
