package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so reflection can tell public module methods from private ones.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * Annotated method in module can be used outside of module(publicly), without
 * this method is private to module.
 */
public @interface PublicMethod {
}
