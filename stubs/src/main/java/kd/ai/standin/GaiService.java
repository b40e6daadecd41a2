// Stand-in for the AI cloud's assistant service (stubs/ replaces the host platform): it records each call (method
// and arguments) in order, so the host can see what the side bar was asked to do.
package kd.ai.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GaiService {

    private static final List<List<Object>> CALLS = new ArrayList<>();

    private GaiService() {
    }

    /** Records a call of sideBarInit or selectProcessInSideBar; the side bar answers nothing back. */
    public static synchronized Object invoke(String method, Object[] args) {
        if (!"sideBarInit".equals(method) && !"selectProcessInSideBar".equals(method)) {
            throw new UnsupportedOperationException("GaiService." + method);
        }
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.addAll(Arrays.asList(args));
        CALLS.add(call);
        return null;
    }

    /** The calls made so far, each the method name followed by its arguments; the host may clear it. */
    public static List<List<Object>> getCalls() {
        return CALLS;
    }
}
