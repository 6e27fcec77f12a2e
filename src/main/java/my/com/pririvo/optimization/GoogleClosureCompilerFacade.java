/*
 * Wraps the Closure Compiler for one build. The constructor sets simple-optimization options, an
 * optional V3 source map, an error manager that prints to the given stream, and one extern
 * declaring alert. compile turns the files into SourceFile inputs and compiles them, and
 * writeSource, writeSourceMap and generateReport then read the results held by the same compiler
 * instance, so they belong after compile. The error manager's lists are never cleared, so a second
 * compile on the same facade adds to what the first one reported.
 */
package my.com.pririvo.optimization;

import com.google.javascript.jscomp.CheckLevel;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.ErrorManager;
import com.google.javascript.jscomp.JSError;
import com.google.javascript.jscomp.Result;
import com.google.javascript.jscomp.SourceFile;
import com.google.javascript.jscomp.SourceMap;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class GoogleClosureCompilerFacade {

    private Compiler compiler;
    private CompilerOptions compilerOptions = new CompilerOptions();
    private List<SourceFile> extern;
    private ErrorManager errorManager;

    /**
     * @param sourceMapMappingPrefix
     *            e.g: http://host.example/rootpath/js/. If null then no source
     *            map will be produced.
     */
    public GoogleClosureCompilerFacade(String sourceMapMappingPrefix, PrintStream out) {
        CompilationLevel compilationLevel = CompilationLevel.SIMPLE_OPTIMIZATIONS;
        compilationLevel.setOptionsForCompilationLevel(compilerOptions);

        if (sourceMapMappingPrefix != null) {
            compilerOptions.setSourceMapDetailLevel(SourceMap.DetailLevel.ALL);
            compilerOptions.setSourceMapFormat(SourceMap.Format.V3);
            // The LocationMapping with an empty prefix matches every source path and prepends the
            // given prefix, so a source "js/app.js" is listed in the map as sourceMapMappingPrefix
            // + "js/app.js".
            compilerOptions.setSourceMapOutputPath("");
            List<SourceMap.LocationMapping> sourceMapLocationMappings = new ArrayList<SourceMap.LocationMapping>();
            sourceMapLocationMappings.add(new SourceMap.LocationMapping("", sourceMapMappingPrefix));
            compilerOptions.setSourceMapLocationMappings(sourceMapLocationMappings);
        }

        errorManager = new BasicErrorManager(out);

        compiler = new Compiler();
        compiler.setErrorManager(errorManager);

        extern = new ArrayList<SourceFile>();
        // Declares alert as defined outside the compiled code, so calls to it are not treated as
        // references to an unknown global; it is the only name declared this way.
        extern.add(SourceFile.fromCode("externs.js", "function alert(x) {}"));
    }

    public Result compile(List<File> files) throws IOException {
        // The same extern list and options are passed on every call, and each file is read through
        // SourceFile.fromFile.
        return compiler.compile(extern, toSourceList(files), compilerOptions);
    }

    private List<SourceFile> toSourceList(List<File> files) {
        List<SourceFile> sources = new ArrayList<SourceFile>();

        for (File file : files) {
            sources.add(SourceFile.fromFile(file));
        }

        return sources;
    }

    public void writeSource(Writer writer) throws IOException {
        writer.write(compiler.toSource());
    }

    public void writeSourceMap(Writer writer) throws IOException {
        // A null writer means the caller wants no map, and the method returns without touching the
        // compiler.
        if (writer == null) {
            return;
        }

        // "total.min.js" is written into the map as the name of the generated file it describes.
        compiler.getSourceMap().appendTo(writer, "total.min.js");
    }

    public void generateReport() {
        errorManager.generateReport();
    }

    /**
     * Collects compiler diagnostics into two public lists by level, and drops reports at any other
     * level; the counts and arrays the compiler asks for are derived from these lists.
     */
    public static class BasicErrorManager implements ErrorManager {

        public List<JSError> errorList = new ArrayList<JSError>();
        public List<JSError> warningList = new ArrayList<JSError>();
        private PrintStream out;

        BasicErrorManager(PrintStream out) {
            this.out = out;
        }

        @Override
        public void report(CheckLevel level, JSError e) {
            if (CheckLevel.ERROR == level) {
                this.errorList.add(e);
            } else if (CheckLevel.WARNING == level) {
                this.warningList.add(e);
            }
        }

        @Override
        public void generateReport() {
            // Warnings are printed only when there are no errors, so any error hides every warning
            // in the report; with neither, nothing is printed.
            if (errorList.size() > 0) {
                out.println("Error:");
                out.println("======");
                for (JSError e : errorList) {
                    out.println(e);
                }
            } else if (warningList.size() > 0) {
                out.println("Warning:");
                out.println("========");
                for (JSError e : warningList) {
                    out.println(e);
                }
            }
        }

        @Override
        public int getErrorCount() {
            return getErrors().length;
        }

        @Override
        public int getWarningCount() {
            return getWarnings().length;
        }

        @Override
        public JSError[] getErrors() {
            return errorList.toArray(new JSError[] {});
        }

        @Override
        public JSError[] getWarnings() {
            return warningList.toArray(new JSError[] {});
        }

        /**
         * Typed percentage is not tracked: the getter always returns 0 and the setter discards its
         * value.
         */
        @Override
        public double getTypedPercent() {
            return 0;
        }

        @Override
        public void setTypedPercent(double typedPercent) {
        }
    }

}
