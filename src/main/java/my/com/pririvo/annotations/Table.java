/*
 * Runtime-retained annotation that holds a single table name string.
 */
package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/***
 * Table name
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String value();
}
