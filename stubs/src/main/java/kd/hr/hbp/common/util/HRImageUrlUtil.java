// Stand-in for the HR platform's image link helper (stubs/ replaces the host platform).
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        throw new UnsupportedOperationException("HRImageUrlUtil.getImageFullUrl");
    }
}
