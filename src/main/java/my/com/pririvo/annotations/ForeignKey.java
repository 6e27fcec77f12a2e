/*
 * Runtime-retained annotation that names a referenced table class and its columns, with delete and
 * update actions that default to NO_ACTION.
 */
package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
/***
 * Foreign Key
 */
public @interface ForeignKey {
	Class<?> table();

	String[] columns();

	CHANGE_ACTION onDelete() default CHANGE_ACTION.NO_ACTION;

	CHANGE_ACTION onUpdate() default CHANGE_ACTION.NO_ACTION;

	enum CHANGE_ACTION {
		SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
	}
}
