/*
 * Defines a JavaScript function through JSUtil.eval, then calls it with executeMethod, checking
 * that string arguments containing quotes, newlines and backslashes arrive unchanged and that
 * numbers such as 90 and 1.5 pass through.
 */
package my.com.pririvo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSUtilTest {

    @Test
    public void executesFunctionsWithEscapedStringArguments() throws Exception {
        JSUtil.eval("function receipt(owner, plate, minutes) { return owner + ' parked ' + plate + ' for ' + minutes + ' min'; }");

        String owner = "O'Neil \"Jr\"\n\\";
        assertEquals(owner + " parked WXY 123 for 90 min", JSUtil.executeMethod("receipt", owner, "WXY 123", 90));
        // A string cannot break out of its literal.
        assertEquals("\"); throw 'x'; (\" parked  for 1.5 min", JSUtil.executeMethod("receipt", "\"); throw 'x'; (\"", "", 1.5));
        // A function's length is its parameter count, so 3 shows the function from the first eval
        // is still defined.
        assertEquals(3, ((Number) JSUtil.eval("receipt.length")).intValue());
    }
}
