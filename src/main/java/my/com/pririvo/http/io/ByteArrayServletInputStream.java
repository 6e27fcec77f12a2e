package my.com.pririvo.http.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Http servlet input stream that reads data from a byte array.
 */
public class ByteArrayServletInputStream extends ServletInputStream {

	/** Backing byte array input stream to read from */
	ByteArrayInputStream bais;

	/**
	 * Creates internal input stream.
	 * 
	 * @param bais
	 * byte array input stream to read from.
	 */
	public ByteArrayServletInputStream(ByteArrayInputStream bais) {
		// Reads continue from the given stream's current position.
		this.bais = bais;
	}

	/**
	 * Creates internal input stream. Converts byte array to ByteArrayInputStream
	 * and creates a ByteArrayServletInputStream on it.
	 * 
	 * @param bytes
	 * byte array to read from.
	 */
	public ByteArrayServletInputStream(byte[] bytes) {
		this(new ByteArrayInputStream(bytes));
	}

	/**
	 * Reads from internal byte array input stream.
	 * 
	 * @return
	 * -1 if end of stream is reached; or byte read.
	 */
	public int read() throws IOException {
		// Bulk reads fall back to the inherited loop that calls this method once per byte.
		return bais.read();
	}
}
