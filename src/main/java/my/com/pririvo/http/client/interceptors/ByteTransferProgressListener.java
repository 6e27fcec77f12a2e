package my.com.pririvo.http.client.interceptors;

/**
 * Listen on progress while transferring bytes.
 *
 */
public interface ByteTransferProgressListener {
	/**
	 * The count is the running total since the stream was wrapped, not the size of the last read.
	 */
	void transferred(long byteCountTransferred);
}
