package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can find GET methods.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Method is exposed as a HTTP GET method for a module
 */
public @interface GET {
}
