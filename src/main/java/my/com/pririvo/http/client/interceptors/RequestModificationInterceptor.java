/*
 * Rewrites the body of each outgoing request that can carry one: the whole entity is buffered, run
 * through the BufferModification and put back as a byte-array entity.
 */
package my.com.pririvo.http.client.interceptors;

import java.io.IOException;

import my.com.pririvo.commons.BufferModification;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor to handle request modification
 */
public class RequestModificationInterceptor extends EntityModificationInterceptor
	implements HttpRequestInterceptor {

	public RequestModificationInterceptor(BufferModification modification) {
		super(modification);
	}

	@Override
	public void process(HttpRequest request, HttpContext context)
		throws HttpException, IOException {

		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
			try {
				// A request without an entity gets null back and keeps none; any failure while
				// modifying is rethrown as an IOException.
				enclosingRequest.setEntity(getModifiedEntity(enclosingRequest.getEntity()));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	public byte[] modify(byte[] inBytes) throws Exception {
		// The server-side DataModificationFilter applies the same modification to incoming
		// requests with the flag false.
		return modification.apply(inBytes, true);
	}
}
