package my.com.pririvo.http.client;

/**
 * Receives a single progress value, for either an upload or a download.
 */
public interface UIUpdater {

	/**
	 * Updates the progress.
	 * Can be upload progress (requested file size->size uploaded);
	 * or download progress (content length->size downloaded).
	 * 
	 * @param progress
	 * what progress to display
	 */
	public void updateProgress(int progress);
}
