/*
 * Runtime-retained marker annotation with no members, visible to reflection.
 */
package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
/***
 * Primary Key, Singular
 */
public @interface PrimaryKey {
}
