/*
 * Wraps a file to be copied to an output stream, with optional tasks run by preSend and postSend.
 * write runs neither task, so a caller must call preSend, write and postSend in that order itself.
 */
package my.com.pririvo.http.server.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

@Deprecated
public class JFile {

	private File file;
	private Task preSend;
	private Task postSend;

	public JFile(File file) {
		this.file = file;
	}

	public void postSend() {
		if (postSend != null) {
			postSend.run();
		}
	}

	public void preSend() {
		if (preSend != null) {
			preSend.run();
		}
	}

	public void write(OutputStream os) throws IOException {
		final InputStream is = new FileInputStream(file);
		IOUtils.copy(is, os);
		is.close();
	}

	public void setPreSend(Task preSend) {
		this.preSend = preSend;
	}

	public void setPostSend(Task postSend) {
		this.postSend = postSend;
	}
}
