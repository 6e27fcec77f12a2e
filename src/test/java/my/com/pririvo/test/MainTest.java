/*
 * Runs Main with no arguments while standard output is captured as UTF-8, then checks the four
 * lines it prints: a string ending in U+00A8 and "t", a hex string, and two hex digests that must
 * be equal.
 */
package my.com.pririvo.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

    @Test
    public void printsItsFourLinesAndTheSHA512MatchesTheConstant() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Main.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main still leaves System.out as it was for
            // later tests.
            System.setOut(stdout);
        }
        // The optional carriage return makes the split work for both line-ending styles.
        String[] lines = out.toString("UTF-8").split("\r?\n");
        assertEquals(4, lines.length);
        assertEquals("value\u00A8t", lines[0]);
        // C2A8 is the UTF-8 encoding of U+00A8, the character printed in the first line.
        assertEquals("C2A8", lines[1]);
        // SHA-512 of "asdf"
        assertEquals("401B09EAB3C013D4CA54922BB802BEC8FD5318192B0A75F201D8B3727429080FB337591ABD3E44453B954555B7A0812E1081C39B740293F765EAE731F5A65ED1", lines[2]);
        assertEquals(lines[2], lines[3]);
    }
}
