// Stand-in for the platform's resource lookup (stubs/ replaces the host platform): the given text, formatted when
// arguments are given.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text == null || args == null || args.length == 0 ? text : String.format(text, args);
    }
}
