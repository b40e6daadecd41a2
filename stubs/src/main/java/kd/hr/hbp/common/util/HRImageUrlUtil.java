// Stand-in for the HR platform's image link helper (stubs/ replaces the host platform).
package kd.hr.hbp.common.util;

import kd.bos.standin.FileStore;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** The link of a stored image: a relative path under the base URL; null, empty or a full link as given. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return FileStore.baseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
