/*
 * Base for clients that call a remote service through Java dynamic proxies. getModuleProxy returns
 * one cached proxy per interface, and each call on it becomes a ModuleRequest whose parameters
 * come from annotated arguments. The subclass decides URL style, body format and request tweaks,
 * and runs the request. ModuleRequest.execute sends GET or POST and retries once with a fresh AES
 * key after a 400 when encryption is configured. It converts the body to bytes, a String or a
 * JSON-decoded object by return type. A shared field holds the running request's handler, so
 * progress can be forwarded.
 */
package my.com.pririvo.http.client;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import my.com.pririvo.annotations.GET;
import my.com.pririvo.annotations.POST;
import my.com.pririvo.commons.AESBufferEncryption;
import my.com.pririvo.commons.Charsets;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.client.interceptors.UpDownProgressListener;
import my.com.pririvo.http.util.CommUtil;
import my.com.pririvo.http.util.QueryBuilder;
import my.com.pririvo.security.TranslationException;
import my.com.pririvo.security.core.RSACipher;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.ReflectionUtil;
import my.com.pririvo.util.StreamUtil;
import my.com.pririvo.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;

public abstract class HttpClientWrapper {
	private String baseURL;
	/**
	 * One handler serves every proxy; it reads the interface and method from each call.
	 */
	private InvocationHandler invocationHandler = new ModuleServiceInvocationHandler();
	/**
	 * Cache keyed by interface class, filled lazily by getModuleProxy.
	 */
	private Map<Class<?>, Object> moduleProxyMap = new HashMap<>();
	private AESBufferEncryption bufferEncryption;
	private CloseableHttpClient client;
	/**
	 * Set by ModuleRequest.execute for one request and cleared in its finally block. As a single
	 * field shared by all requests on this wrapper, it routes progress to whichever request is
	 * running.
	 */
	private ModuleResponseHandler<?> requestProgressHandler;
	/**
	 * Given to the client's interceptors at construction. It forwards progress to the current
	 * request's handler, or drops it when none is set.
	 */
	private final UpDownProgressListener clientProgressListener = new UpDownProgressListener() {
		@Override
		public void up(long totalByteCount, long transferredByteCount) {
			if (requestProgressHandler != null) {
				requestProgressHandler.upload(totalByteCount, transferredByteCount);
			}
		}
		@Override
		public void down(long totalByteCount, long transferredByteCount) {
			if (requestProgressHandler != null) {
				requestProgressHandler.download(totalByteCount, transferredByteCount);
			}
		}
	};

	public HttpClientWrapper(String baseURL, AESBufferEncryption bufferEncryption) {
		this.baseURL = baseURL;
		this.bufferEncryption = bufferEncryption;
		// The same bufferEncryption object goes to the client builder, so later setCipher,
		// switchOn and switchOff calls here act on that shared object.
		client = DefaultClientBuilder.build(bufferEncryption, clientProgressListener);
	}

	public HttpClientWrapper(String baseURL) {
		this(baseURL, null);
	}

	/**
	 * Key exchange over a HEAD request: a fresh RSA public key goes out in the SECURE_SESSION_ID
	 * header, and the reply header of the same name is turned into bytes and RSA-decrypted. A
	 * reply of "[---]" or a decryption failure returns null, which makes updateAESKey switch
	 * encryption off.
	 */
	private byte[] downloadAESKey() throws IOException {
		HttpHead headRequest = new HttpHead(baseURL);
		RSACipher rsa = new RSACipher();
		headRequest.setHeader("SECURE_SESSION_ID", rsa.getPublicKey());
		CloseableHttpResponse response = null;
		try {
			response = client.execute(headRequest);
			String jumbled = response.getFirstHeader("SECURE_SESSION_ID").getValue();
			if ("[---]".equals(jumbled)) {
				return null;
			}
			// If evenOddJumbleFirstHalf returns null, Base64 decoding is skipped and decrypt
			// receives null.
			String encryptedAESKeyBase64 = StringUtil.evenOddJumbleFirstHalf(jumbled, false);
			byte[] encryptedAESKey = encryptedAESKeyBase64 != null ? StringUtil.fromBase64(encryptedAESKeyBase64) : null;
			try {
				return rsa.decrypt(encryptedAESKey);
			} catch (TranslationException e) {
				e.printStackTrace();
				return null;
			}
		} finally {
			// Closes the response on every path, including the early null returns.
			if (response != null) {
				response.close();
			}
		}
	}

	public CloseableHttpResponse execute(HttpRequestBase request) throws HttpException, IOException {
		// When encryption is configured but cipherNull reports true, a key is fetched before
		// sending; a failed exchange switches encryption off instead.
		if (bufferEncryption != null && bufferEncryption.cipherNull()) {
			updateAESKey();
		}
		CloseableHttpResponse response = client.execute(request);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Only 200 counts as success. The response is closed before throwing so its connection is
		// released; callers must close a returned response.
		if (statusCode != HttpStatus.SC_OK) {
			response.close();
			throw new HttpException(statusCode, statusLine.getReasonPhrase());
		}
		return response;
	}

	/**
	 * A null key turns encryption off instead of failing. Otherwise the new cipher is set before
	 * encryption is switched on, so encryption never runs with the old key.
	 */
	public void updateAESKey() throws IOException {
		byte[] key  = downloadAESKey();
		if (key == null) {
			encryptionOff();
		}
		else {
			changeAESKey(key);
			encryptionOn();
		}
	}

	/**
	 * This and the two switch methods need a wrapper built with a non-null AESBufferEncryption.
	 */
	public void changeAESKey(byte[] key) {
		bufferEncryption.setCipher(key);
	}

	public void encryptionOff() {
		bufferEncryption.switchOff();
	}

	public void encryptionOn() {
		bufferEncryption.switchOn();
	}

	public void close() throws IOException {
		client.close();
	}

	@Deprecated
	public void closeExpiredConnections() {
		client.getConnectionManager().closeExpiredConnections();
	}

	@SuppressWarnings("unchecked")
	public <T> T getModuleProxy(Class<T> moduleServiceClass) throws InstantiationException, IllegalAccessException {
		// The proxy is built on the first request for an interface and reused for later ones.
		Object proxy = moduleProxyMap.get(moduleServiceClass);
		if (proxy == null) {
			proxy = newModuleProxy(moduleServiceClass); 
			moduleProxyMap.put(moduleServiceClass, proxy);
		}
		return (T) proxy;
	}
	
	private <T> T newModuleProxy(Class<T> moduleServiceClass) throws InstantiationException, IllegalAccessException {
		return (T) Proxy.newProxyInstance(moduleServiceClass.getClassLoader(), 
				new Class[] { moduleServiceClass }, invocationHandler);
	}

	private class ModuleServiceInvocationHandler implements InvocationHandler {

		@Override
		public Object invoke(Object moduleProxy, Method method, Object[] args) throws Throwable {
			// For proxies made by newModuleProxy, the first interface is the service interface
			// itself, so its simple name is the module name.
			Class<?>[] implementedInterfaces = moduleProxy.getClass().getInterfaces();
			String moduleName = implementedInterfaces[0].getSimpleName();
			String methodName = method.getName();
			Type returnType = method.getGenericReturnType();
			Annotation[][] paramAnnotations = method.getParameterAnnotations();

			ModuleRequest request;
			// With module names, the URL stays the base URL and _module/_method go into the
			// parameters; without them, the method name is appended to the base URL.
			if (useModuleNames()) {
				request = new ModuleRequest(returnType, moduleName, methodName);
			}
			else {
				request = new ModuleRequest(returnType, methodName);
			}
			// GET wins if both annotations are present; with neither, ModuleRequest's default of
			// POST stays.
			GET get = method.getAnnotation(GET.class);
			POST post = method.getAnnotation(POST.class);
			if (get != null) {
				request.useGET();
			}
			else if (post != null) {
				request.usePOST();
			}

			// Null arguments are skipped, as are arguments with no parameter-name annotation that
			// are not a ModuleResponseHandler. An annotated argument is added as a parameter even
			// if it is also a handler.
			for (int i = 0; args != null && i < args.length; i++) {
				Object arg = args[i];
				if (arg != null) {
					Annotation[] annotations = paramAnnotations[i];
					String annotatedParamName = ReflectionUtil.getParamName(annotations);
					if (annotatedParamName != null) {
						request.add(annotatedParamName, arg);
						continue;
					} 
					if (arg instanceof ModuleResponseHandler) {
						request.setResponseHandler((ModuleResponseHandler<?>) arg);
						continue;
					}
				}
			}
			// The subclass's execute runs the built request, and its result becomes the proxied
			// method's return value.
			return HttpClientWrapper.this.execute(request);
		}
	}

	/**
	 * Reads a whole entity into memory along with its charset, which is UTF-8 when the
	 * Content-Type names none.
	 */
	private class EntityData {
		Charset charset;
		byte[] data;
		
		private EntityData(HttpEntity httpEntity) throws IOException {
			ContentType contentType = ContentType.getOrDefault(httpEntity);
			charset = contentType.getCharset();
			if (charset == null) {
				charset = Charset.forName("UTF-8");
			}
			InputStream is = null;
			try {
				is = httpEntity.getContent();
				data = StreamUtil.getContent(is);
			} catch (IllegalStateException e) {
				// An IllegalStateException from getContent is printed and leaves data null.
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public Charset getCharset() {
			return charset;
		}

		public byte[] getData() {
			return data;
		}
	}
	
	/**
	 * One call's parameters and settings. R is the decoded result type, taken from returnType.
	 */
	public class ModuleRequest<R> {
		private ModuleResponseHandler<R> responseHandler;
		private Type type;
		private QueryBuilder queryBuilder;
		private String postData;
		private String urlAppend = "";
		/**
		 * POST unless useGET is called.
		 */
		private boolean doUsePOST = true;
		/**
		 * Limits the 400 retry in getHttpEntity to one key renewal per execute call.
		 */
		private boolean keyRenewed;
		
		public ModuleRequest(Type returnType) {
			type = returnType;
			queryBuilder = new QueryBuilder();
		}

		public void usePOST() {
			doUsePOST = true;
		}

		public void useGET() {
			doUsePOST = false;
		}
		
		/**
		 * Module-less request; the given part is appended onto the base url.
		 */
		public ModuleRequest(Type returnType, String urlToAppend) {
			this(returnType);
			urlAppend = urlToAppend;
		}

		/**
		 * Module name and method name are passed as request variables.
		 */
		public ModuleRequest(Type returnType, String moduleName, String methodName) {
			this(returnType);
			queryBuilder.add("_module", moduleName).add("_method", methodName);
		}
		
		public int byteCount() {
			return queryBuilder.byteCount();
		}
		
		@SuppressWarnings("unchecked")
		public R execute() throws IOException {
			TypeToken<?> typeToken = TypeToken.get(type);
			Class<?> rawType = typeToken.getRawType();
			try {
				requestProgressHandler = getResponseHandler();
				// Reset on each call, so every execute may renew the key once.
				keyRenewed = false;
				EntityData entityData = getHttpEntity();
				byte[] data = entityData.getData();
				// Example: byte[] gets the raw bytes, String gets them decoded with the entity's
				// charset, and List<Foo> is JSON-decoded with its full generic type. A return type
				// of Object also matches here, since Object is assignable from byte[], so it gets
				// raw bytes.
				if (rawType.isAssignableFrom(byte[].class)) {
					return (R) data;
				}
				String stringValue = new String(data, entityData.getCharset());
				if (rawType.isAssignableFrom(String.class)) {
					return (R) stringValue; 
				}
				return (R) JsonUtil.fromJson(stringValue, type);
			} 
			finally {
				// Cleared even on failure, so later progress events never reach this request's
				// handler.
				requestProgressHandler = null;
			}
		}
		
		private EntityData getHttpEntity() throws HttpException, IOException {
			HttpRequestBase request = null;
			CloseableHttpResponse response = null;
			String url = baseURL + urlAppend;
			String contentType = null;
			if (doUsePOST) {
				// The built entity's own Content-Type, JSON or form, becomes the request header
				// below. GET requests fall back to the form type.
				HttpEntity entity = getEntity();
				Header header = entity.getContentType();
				if (header != null) {
					contentType = header.getValue();
				}
				request = CommUtil.getPOST(url, entity);
			}
			else {
				// Parameters travel in the query string after "?", which is appended even when no
				// parameters were added.
				request = CommUtil.getGET(url + "?" + getQueryString());
			}
			// The subclass hook runs before Content-Type is set, so any Content-Type it sets is
			// overwritten.
			onReqest(request);
			request.setHeader(HttpHeaders.CONTENT_TYPE, contentType != null ? 
					contentType : "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				response = HttpClientWrapper.this.execute(request);
				return new EntityData(response.getEntity());
			}
			catch (HttpException he) {
				// With encryption configured, a first 400 renews the key and rebuilds and resends
				// the whole request. A second 400, or any other status, is rethrown.
				if (he.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					if (bufferEncryption == null || keyRenewed) {
						throw he;
					}
					keyRenewed = true;
					updateAESKey();
					return getHttpEntity();
				}
				else {
					throw he;
				}
			} 
			finally {
				// Runs after EntityData has copied the body, so closing loses no data. On an
				// HttpException the response is still null, since execute closed it before
				// throwing.
				if (response != null) {
					response.close();
				}
			}
		}
		
		public boolean exceptionHandledOnClientLevel(Exception e) {
			return handleResponseException(this, e);
		}

		public ModuleRequest<R> add(Object... varargs) {
			queryBuilder.add(varargs);
			return this;
		}

		/**
		 * In single-JSON-object mode the key is ignored and each call replaces postData, so only
		 * the last value is sent. A String is used as is; other values are JSON-encoded.
		 */
		public ModuleRequest<R> add(Object key, Object value) {
			if (useSingleJSONObject()) {
				if (value instanceof String) {
					postData = (String) value;
				}
				else {
					postData = JsonUtil.toJson(value);
				}
			}
			else {
				queryBuilder.add(key, value);
			}
			return this;
		}
		
		public String getQueryString() {
			return queryBuilder.toString();
		}

		public HttpEntity getEntity() {
			// Once postData is set, any queryBuilder parameters are left out of the POST body.
			if (postData != null) {
				StringEntityHC4 entity = new StringEntityHC4(postData, Charsets.DEFAULT);
				entity.setContentType("application/json; charset=UTF-8");
				return entity;
			}
			return queryBuilder.toEntity();
		}

		public ModuleResponseHandler<R> getResponseHandler() {
			return responseHandler;
		}

		public void setResponseHandler(ModuleResponseHandler<?> responseHandler) {
			this.responseHandler = (ModuleResponseHandler<R>) responseHandler;
		}
	}
	
	/**
	 * True puts _module and _method into the request parameters; false appends the method name to
	 * the base URL.
	 */
	abstract public boolean useModuleNames();
	
	/**
	 * True makes add send one value as a JSON body instead of form parameters.
	 */
	abstract public boolean useSingleJSONObject();
	
	abstract public void onReqest(HttpRequestBase request);
	
	/**
	 * Receives every request built by the proxy handler, and its result is returned from the
	 * proxied call.
	 */
	abstract public <T> T execute(ModuleRequest<T> moduleRequest) throws Exception;
	
	/**
	 * Determines client side how a response exception is handled and
	 * returns whether it is handled here or not.
	 */
	abstract public <T> boolean handleResponseException(ModuleRequest<T> moduleRequest, Exception e);
	
}
