// Stand-in for the platform's temporary file cache (stubs/ replaces the host platform).
package kd.bos.cache;

import java.io.InputStream;
import java.util.UUID;

import kd.bos.standin.FileStore;

public class TempFileCache {

    /** Keeps the bytes and gives a link to them. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        String path = FileStore.write("tempfile/" + UUID.randomUUID() + "/" + name, in);
        return FileStore.baseUrl() + "/tempfile/download.do?path=" + path;
    }
}
