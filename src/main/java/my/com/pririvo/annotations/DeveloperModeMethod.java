package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so developer-mode methods can be found by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Annotated method is HTTP method in developer mode,
 * method under a implementation of module interface has this annotation
 */
public @interface DeveloperModeMethod {

}
