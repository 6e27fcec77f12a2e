/*
 * Checked exception carrying only a message. BaseCipher wraps cipher failures in it.
 */
package my.com.pririvo.security;

public class TranslationException extends Exception {
    private static final long serialVersionUID = 2303500949156747874L;

    public TranslationException(String message) {
        super(message);
    }
}
