package my.com.pririvo.http.server.wrappers;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import my.com.pririvo.http.io.ByteArrayServletOutputStream;

/**
 * User can get the buffered content as a byte array, modify it, then pass it back via updateResponse.
 * 
 */
public class ModifiableResponseWrapper extends HttpServletResponseWrapper {

	/**
	 * Captures everything the servlet writes. Nothing reaches the client until updateResponse is
	 * called.
	 */
	private ByteArrayServletOutputStream outputStream = new ByteArrayServletOutputStream();

	private PrintWriter printWriter = new PrintWriter(outputStream);

	public ModifiableResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() {
		return this.printWriter;
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return this.outputStream;
	}

	public byte[] getContent() {
		// push text buffered in the writer into the byte stream
		printWriter.flush();
		return outputStream.toByteArray();
	}

	/**
	 * Writes to the underlying response stream, not to the buffer, so this should run once the
	 * content is final.
	 */
	public void updateResponse(byte[] content) throws IOException {
		getResponse().getOutputStream().write(content);
	}

	public void updateFromSelf() throws IOException {
		updateResponse(getContent());
	}

}
