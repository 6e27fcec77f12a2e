/*
 * Runtime-retained annotation that gives a content type string, a disposition (inline unless set)
 * and an optional file name.
 */
package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import my.com.pririvo.http.server.servlets.JResult;

@Retention(RetentionPolicy.RUNTIME)
/**
 * Annotated on method
 */
public @interface ContentType {
	String value();

	JResult.DispositionType disposition() default JResult.DispositionType.INLINE;

	String fileName() default "";
}
