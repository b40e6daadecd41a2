// Stand-in for the platform's closed-callback event (stubs/ replaces the host platform): the action id and the
// data the closed form returned.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {

    private final String actionId;
    private final transient Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
