// Stand-in for the AI cloud's assistant service (stubs/ replaces the host platform): it records each call (method
// and arguments) in order, so the host can see what the side bar was asked to do; the side bar answers nothing.
package kd.ai.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GaiService {

    private static final List<List<Object>> CALLS = new ArrayList<>();

    public void sideBarInit(String rootPageId, String config) {
        record("sideBarInit", rootPageId, config);
    }

    public void selectProcessInSideBar(Long processId, String rootPageId, Object params) {
        record("selectProcessInSideBar", processId, rootPageId, params);
    }

    private static synchronized void record(String method, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.addAll(Arrays.asList(args));
        CALLS.add(call);
    }

    /** The calls made so far, each the method name followed by its arguments; the host may clear it. */
    public static List<List<Object>> getCalls() {
        return CALLS;
    }
}
