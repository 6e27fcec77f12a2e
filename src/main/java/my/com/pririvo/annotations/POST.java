package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can find POST methods.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Method is exposed as a HTTP POST method for a module
 */
public @interface POST {
}
