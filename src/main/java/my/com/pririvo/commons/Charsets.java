/*
 * Holds the shared charset constants; DEFAULT points at the same UTF-8 instance.
 */
package my.com.pririvo.commons;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Code that uses DEFAULT follows whatever charset this line names.
     */
    public static final Charset DEFAULT = UTF8;
}
