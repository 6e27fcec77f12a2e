package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotated string is the description of the annotated object.
 * <p>
 * Designate a message for each annotated object to explain the purpose/benefit
 * of the object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
	/**
	 * Kept at runtime so the text can be read by reflection from the annotated object.
	 */
	String value();
}
