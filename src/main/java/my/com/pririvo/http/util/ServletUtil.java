/*
 * Builds the argument array for a reflectively invoked handler method from the request context. It
 * also reads named values from either headers or parameters.
 */
package my.com.pririvo.http.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.ReflectionUtil;

public class ServletUtil {

	/**
	 * Each parameter is filled by the first rule that applies. First comes a non-null value from
	 * argumentProvider. Next is the request, response, session or uploaded file list, when the
	 * declared type is exactly that class. Then comes a request parameter named by annotation,
	 * then a header named by annotation. Anything else stays null.
	 */
	public static Object[] getArgumentValueArray(Method method, HttpServletRequest request,
			HttpServletResponse response, HttpSession session, UploadUtil.UploadedFileList fileList,
			ArgumentProvider argumentProvider) {
		Class<?>[] parameterTypes = method.getParameterTypes();
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		Object[] argumentValueArray = new Object[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			Class<?> parameterType = parameterTypes[i];
			Object argumentValue = null;
			if (argumentProvider != null) {
				argumentValue = argumentProvider.provide(parameterType, request, response, session, fileList);
			}
			// if provided by ArgumentProvider, ignore all below
			if (argumentValue != null) {
				// do nothing
			}
			// pass on request argument
			else if (parameterType == HttpServletRequest.class) {
				argumentValue = request;
			}
			// pass on response argument
			else if (parameterType == HttpServletResponse.class) {
				argumentValue = response;
			}
			// pass on session argument
			else if (parameterType == HttpSession.class) {
				argumentValue = session;
			}
			// pass on file list argument
			else if (parameterType == UploadUtil.UploadedFileList.class) {
				argumentValue = fileList;
			}
			// @Param (take paramName first, then headerName)
			else {
				// Non-String parameter types are parsed from the parameter text with
				// JsonUtil.fromJson. The header lookup runs only when no parameter name is
				// annotated, and a header value is passed as a String whatever the declared type.
				String paramName = ReflectionUtil.getParamName(parameterAnnotations[i]);
				if (paramName != null) {
					String value = request.getParameter(paramName);
					if (parameterType != String.class) {
						argumentValue = JsonUtil.fromJson(value, parameterType);
					} else {
						argumentValue = value;
					}
				} else {
					String headerName = ReflectionUtil.getHeaderName(parameterAnnotations[i]);
					if (headerName != null) {
						argumentValue = request.getHeader(headerName);
					}
				}
			}
			argumentValueArray[i] = argumentValue;
		}
		return argumentValueArray;
	}

	/**
	 * The header wins: if a header and a parameter are both named _module, the header's value is
	 * returned. The parameter is read only when the header is absent.
	 */
	public static String getHeaderOrParameter(HttpServletRequest request, String key) {
		String value = request.getHeader(key);
		if (value == null) {
			value = request.getParameter(key);
		}
		return value;
	}

	/**
	 * Returning null hands that parameter to the built-in rules.
	 */
	public static interface ArgumentProvider {
		Object provide(Type type, HttpServletRequest request, HttpServletResponse response, HttpSession session,
				UploadUtil.UploadedFileList fileList);
	}

}
