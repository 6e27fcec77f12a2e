/*
 * Wraps an HTTP entity so that reading its content reports progress. getContent puts the wrapped
 * entity's stream inside a CountingInputStream, which passes the running byte total to a
 * ByteTransferProgressListener after each read. writeTo goes through getContent, so sending the
 * entity is counted too.
 */
package my.com.pririvo.http.client.interceptors;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapperHC4;

public class ProgressAwareEntity extends HttpEntityWrapperHC4 {
	private final ByteTransferProgressListener listener;

	public ProgressAwareEntity(
		final HttpEntity entity,
		final ByteTransferProgressListener listener) {

		super(entity);
		this.listener = listener;
	}

	@Override
	public InputStream getContent() throws IllegalStateException, IOException {
		InputStream in = wrappedEntity.getContent();
		// A stream that is already counting is returned as is, so no bytes are counted twice;
		// otherwise each call starts a fresh count at zero.
		if (!(in instanceof CountingInputStream)) {
			/** Only wrap input stream once */
			in = new CountingInputStream(in, this.listener);
		}
		return in;
	}

	@Override
	public void writeTo(OutputStream out) throws IllegalStateException, IOException {
		// Copying through getContent, not the wrapped entity's writeTo, is what makes sending the
		// entity report progress.
		IOUtils.copy(getContent(), out);
	}

	public HttpEntity getWrappedEntity() {
		return wrappedEntity;
	}

	public void setWrappedEntity(HttpEntity wrappedEntity) {
		this.wrappedEntity = wrappedEntity;
	}

	static class CountingInputStream extends FilterInputStream {
		private final ByteTransferProgressListener listener;
		private int transferred;

		protected CountingInputStream(final InputStream in, final ByteTransferProgressListener listener) {
			super(in);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int bytesRead = this.in.read(b, off, len);
			// The total is cumulative: reads of 400, 400 and 200 bytes report 400, 800 and 1000,
			// and end of stream (-1) reports nothing.
			if (bytesRead > -1) {
				this.transferred += bytesRead;
				this.listener.transferred(this.transferred);
			}
			return bytesRead;
		}

	}
}
