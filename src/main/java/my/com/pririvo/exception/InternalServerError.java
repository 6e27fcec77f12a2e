/*
 * Checked exception that carries only a message string for internal server failures.
 */
package my.com.pririvo.exception;

public class InternalServerError extends Exception {
	private static final long serialVersionUID = -8150970396186669600L;

	public InternalServerError(String msg) {
		super(msg);
	}

}
