package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * For module method to use HTTP header value for purpose such as validation in
 * method body
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
	/**
	 * The header name whose value is read for the annotated method.
	 */
	String value();
}
