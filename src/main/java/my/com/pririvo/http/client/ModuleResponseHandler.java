package my.com.pririvo.http.client;

/**
 * A module response handler helps handling http responses from a specific module,
 * and optionally provide progress updates on uploading or downloading for http
 * interceptors to handle
 * @see UIUpdater
 */
public abstract class ModuleResponseHandler<T> {
	public abstract void handle(T content, Exception ex);

	/**
	 * Progress hooks do nothing by default, so subclasses override only the direction they report.
	 */
	public void upload(long totalBytes, long uploadedBytes) {
	}

	public void download(long totalBytes, long downloadedBytes) {
	}
}
