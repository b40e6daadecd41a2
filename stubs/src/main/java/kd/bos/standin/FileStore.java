// Stand-in file storage (stubs/ replaces the host platform's file servers): bytes kept under one folder, named
// by the system property standin.files (default target/standin-files); links start with the base URL named by
// standin.baseUrl (default this machine).
package kd.bos.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileStore {

    private FileStore() {
    }

    public static Path folder() {
        return Paths.get(System.getProperty("standin.files", "target/standin-files"));
    }

    public static String baseUrl() {
        return System.getProperty("standin.baseUrl", "http://localhost:8080/ierp");
    }

    /** Writes the bytes under the relative path and gives the path back. */
    public static String write(String path, InputStream in) {
        try {
            Path file = folder().resolve(path);
            Files.createDirectories(file.getParent());
            Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String write(String path, byte[] bytes) {
        return write(path, new ByteArrayInputStream(bytes));
    }

    public static byte[] read(String path) {
        try {
            return Files.readAllBytes(folder().resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored path a link or path names: a link's "path" parameter, else the text itself. */
    public static String pathOf(String urlOrPath) {
        int at = urlOrPath.indexOf("path=");
        String path = at < 0 ? urlOrPath : urlOrPath.substring(at + 5);
        int end = path.indexOf('&');
        return end < 0 ? path : path.substring(0, end);
    }
}
