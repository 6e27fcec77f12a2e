/*
 * Checks each response's status and rewrites the body of successful responses: the entity is
 * buffered, run through the BufferModification with the flag false, and replaced by a byte-array
 * entity.
 */
package my.com.pririvo.http.client.interceptors;

import java.io.IOException;

import my.com.pririvo.commons.BufferModification;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.security.TranslationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor to handle response modification
 */
public class ResponseModificationInterceptor extends EntityModificationInterceptor
	implements HttpResponseInterceptor {

	public ResponseModificationInterceptor(BufferModification modification) {
		super(modification);
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
		throws HttpException, IOException {

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Any status other than 200 stops processing here with an HttpException carrying the code
		// and reason, before the body is read.
		if (statusCode != HttpStatus.SC_OK) {
			throw new HttpException(statusCode, statusLine.getReasonPhrase());
		}
		try {
			response.setEntity(getModifiedEntity(response.getEntity()));
		} catch (TranslationException te) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase(te.getMessage());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public byte[] modify(byte[] inBytes) throws Exception {
		return modification.apply(inBytes, false);
	}
}
