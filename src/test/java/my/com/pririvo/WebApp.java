package my.com.pririvo;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import my.com.pririvo.util.FileUtil;

/**
 * The web application that util/FileUtil finds on a server: WEB-INF beside the library's classes
 * (here target/classes/WEB-INF). Server tests lay out there what they need and remove it after.
 */
public final class WebApp {

    private WebApp() {
    }

    /** A folder of the test classes and resources (target/test-classes), e.g. "webapp/WEB-INF/db". */
    public static Path testPath(String relativePath) throws URISyntaxException {
        // The code source is the folder of the test classes. toURI decodes escapes such as %20,
        // which a plain path string would keep.
        return Paths.get(WebApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(relativePath);
    }

    /** Copies the folder source to relativePath under WEB-INF. */
    public static void copy(Path source, String relativePath) throws IOException {
        Path target = Paths.get(FileUtil.getWebInfPath(relativePath));
        // walk visits a folder before its contents, so each directory exists before its files are
        // copied into it.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolved from the string form because resolving a Path from another file system
                // throws.
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    // Replacing lets a test copy over files a former run left behind.
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void remove() throws IOException {
        Path webInf = Paths.get(FileUtil.getWebInfPath(""));
        if (Files.exists(webInf)) {
            try (Stream<Path> paths = Files.walk(webInf)) {
                // Reverse order puts children before their parents, so each folder is empty when
                // it is deleted. File::delete ignores failures, WEB-INF itself included.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
