/*
 * An IOException that also carries a numeric HTTP status code and optional status text, so callers
 * catching I/O failures can branch on the code.
 */
package my.com.pririvo.http;

import java.io.IOException;

public class HttpException extends IOException {
	private static final long serialVersionUID = 7233809615984838044L;

	private int statusCode;

	public HttpException(int statusCode, String statusTxt) {
		super(statusTxt);
		this.statusCode = statusCode;
	}

	public HttpException(int statusCode) {
		this(statusCode, null);
	}

	public int getStatusCode() {
		return statusCode;
	}
	
}
