package my.com.pririvo.http.client.interceptors;

/**
 * Both callbacks receive the total and the running count. The total may be negative when the
 * length is unknown.
 */
public interface UpDownProgressListener {

	/**
	 * For doing UI updates on downloads or uploads are needed.
	 * 
	 * @param totalByteCount
	 * total byte count to transfer
	 * @param transferredByteCount
	 * total bytes transferred
	 */
	void up(long totalByteCount, long transferredByteCount);

	/**
	 * For doing UI updates on downloads or uploads are needed.
	 * 
	 * @param totalByteCount
	 * total byte count to transfer
	 * @param transferredByteCount
	 * total bytes transferred
	 */
	void down(long totalByteCount, long transferredByteCount);
}
