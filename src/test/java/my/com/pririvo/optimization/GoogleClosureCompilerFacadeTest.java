/*
 * Runs GoogleClosureCompilerFacade on small JavaScript files written to a per-test temporary
 * folder. A facade compiles a list of files, then writes the minified code, a version 3 source map
 * and a report to the stream it was built with. Each compile uses a new facade, so results of an
 * earlier compile do not carry over.
 */
package my.com.pririvo.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.javascript.jscomp.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GoogleClosureCompilerFacadeTest {

    /**
     * Put before the output name and before each source path in the source map.
     */
    private static final String PREFIX = "http://127.0.0.1:8080/static/js/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Receives the report through the facade's auto-flushing PrintStream, so it can be read
     * without closing.
     */
    private final ByteArrayOutputStream report = new ByteArrayOutputStream();

    private File js(String name, String code) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), code.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private GoogleClosureCompilerFacade facade() {
        return new GoogleClosureCompilerFacade(PREFIX, new PrintStream(report, true));
    }

    @Test
    public void minifiesFilesAndWritesTheSourceMap() throws Exception {
        File fee = js("fee.js", "function parkingFee(minutes, ratePerHour) {\n"
                + "    var hours = Math.ceil(minutes / 60);\n    return hours * ratePerHour;\n}\n");
        File show = js("show.js", "alert(parkingFee(90, 0.6));\n");
        GoogleClosureCompilerFacade facade = facade();

        Result result = facade.compile(Arrays.asList(fee, show));
        assertTrue(result.success);
        StringWriter source = new StringWriter();
        facade.writeSource(source);
        // Files are joined in list order; hours is inlined, parameters become a and b, and 0.6 is
        // written .6.
        assertEquals("'use strict';function parkingFee(a,b){return Math.ceil(a/60)*b};alert(parkingFee(90,.6));",
                source.toString());

        StringWriter map = new StringWriter();
        facade.writeSourceMap(map);
        JsonObject sourceMap = JsonParser.parseString(map.toString()).getAsJsonObject();
        assertEquals(3, sourceMap.get("version").getAsInt());
        assertEquals(PREFIX + "total.min.js", sourceMap.get("file").getAsString());
        JsonArray sources = sourceMap.getAsJsonArray("sources");
        // Sources keep the compile order and the full temporary path after the prefix.
        assertEquals(PREFIX + fee.getPath(), sources.get(0).getAsString());
        assertEquals(PREFIX + show.getPath(), sources.get(1).getAsString());
        assertTrue(sourceMap.getAsJsonArray("names").toString().contains("\"minutes\""));
    }

    @Test
    public void reportsErrorsBeforeWarnings() throws Exception {
        File unreachable = js("unreachable.js", "function fee() { return 1; alert(2); }\nalert(fee());\n");
        GoogleClosureCompilerFacade facade = facade();
        // Unreachable code is only a warning, so compiling still succeeds and the report starts
        // with it.
        assertTrue(facade.compile(Arrays.asList(unreachable)).success);
        facade.generateReport();
        assertTrue(report.toString().startsWith("Warning:"));
        assertTrue(report.toString().contains("unreachable code"));

        report.reset();
        File broken = js("broken.js", "function fee( { return 1; }\n");
        facade = facade();
        Result result = facade.compile(Arrays.asList(unreachable, broken));
        assertFalse(result.success);
        assertEquals(1, result.errors.length);
        facade.generateReport();
        // With an error present, the report leads with it and leaves out the warning from
        // unreachable.js.
        assertTrue(report.toString().startsWith("Error:"));
        assertTrue(report.toString().contains("broken.js"));
        assertFalse(report.toString().contains("Warning:"));
    }
}
