package my.com.pririvo.http.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Http servlet output stream that writes data to a byte array.
 */
public class ByteArrayServletOutputStream extends ServletOutputStream {

	/** Backing byte array output stream */
	ByteArrayOutputStream baos;

	/**
	 * Creates content output stream. A servlet instance stores content to write to
	 * the client in this output stream, instead of streaming it directly to the
	 * client.
	 * 
	 * @param baos
	 * byte array output stream to write to.
	 */
	public ByteArrayServletOutputStream(ByteArrayOutputStream baos) {
		this.baos = baos;
	}

	/**
	 * Creates content output stream. A servlet instance stores content to write to
	 * the client in this output stream, instead of streaming it directly to the
	 * client.
	 */
	public ByteArrayServletOutputStream() {
		this(new ByteArrayOutputStream());
	}

	/**
	 * Writes to internal byte array output stream.
	 * 
	 * @param b
	 * byte to write.
	 */
	public void write(int b) throws IOException {
		// Every write stays in memory until toByteArray is called; nothing reaches the client from
		// here.
		baos.write(b);
	}

	/**
	 * Extracts data from internal byte array.
	 * 
	 * @return
	 * all binary data written with write api. It's ready to send to client.
	 */
	public byte[] toByteArray() {
		// Returns a copy of everything written so far, so later writes do not change the returned
		// array.
		return baos.toByteArray();
	}
}
