/*
 * Runtime-retained annotation that describes a database column: its SQL type from the enum, its
 * name, a length that defaults to 0, and nullability, which defaults to true.
 */
package my.com.pririvo.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	TYPE type();

	String name();

	int length() default 0;

	boolean nullable() default true;

	public enum TYPE {
		INTEGER, INT, TINYINT, SMALLINT, MEDIUMINT, BIGINT, //
		INT2, INT8, //
		REAL, DOUBLE, FLOAT, //
		NUMERIC, DECIMAL, BOOLEAN, DATE, DATETIME, //
		TEXT, CHARACTER, VARCHAR, NCHAR, NVARCHAR, //
		BLOB
	}
}
