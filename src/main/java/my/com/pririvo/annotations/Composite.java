package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can detect this marker on a type.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Annotated object is a composite object, which wraps one or more of simple
 * objects.
 */
public @interface Composite {

}
