// Stand-in for the soebs message template service (stubs/ replaces the sibling app), reached as
// sihc/soebs/IEvalMsgTempService: templates (soebs_msgtemplate, dynamic channels in its entry dyentryentity) and
// scene fields (soebs_msgscenefield) from the stand-in store; sending puts each message with a receiver into an
// outbox the host can read, and answers one result per message.
package kd.sihc.soebs.business.domain.msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EvalMsgTempService {

    private static final List<Map<String, Object>> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    /** The messages sent so far, in order. */
    public static List<Map<String, Object>> outbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static void clearOutbox() {
        OUTBOX.clear();
    }

    public DynamicObject[] getMsgTemps(QFilter filter) {
        return new HRBaseServiceHelper("soebs_msgtemplate").query("id", filter.toArray());
    }

    /** The template's dynamic channels by channel number. */
    public Map<String, DynamicObject> getDyChannelContentMap(DynamicObject msgTemp) {
        Map<String, DynamicObject> channels = new HashMap<>(16);
        for (DynamicObject row : msgTemp.getDynamicObjectCollection("dyentryentity")) {
            channels.put(row.getString("dysendnum"), row);
        }
        return channels;
    }

    public DynamicObject[] getMsgSceneFields(QFilter filter) {
        return new HRBaseServiceHelper("soebs_msgscenefield").query("fieldname,name,usescene", filter.toArray());
    }

    public List<Map<String, Object>> batchSendMessage(List<Map<String, Object>> messages) {
        List<Map<String, Object>> results = new ArrayList<>(messages.size());
        for (Map<String, Object> message : messages) {
            Object receiver = message.get("receiverEmail") != null ? message.get("receiverEmail")
                    : message.get("receiverPhone") != null ? message.get("receiverPhone") : message.get("systemId");
            boolean sent = receiver != null && !receiver.toString().trim().isEmpty();
            if (sent) {
                OUTBOX.add(new HashMap<>(message));
            }
            Map<String, Object> result = new HashMap<>(8);
            result.put("channelNumber", message.get("channelNumber"));
            result.put("receiver", receiver);
            result.put("success", sent);
            if (!sent) {
                result.put("errorMsg", "no receiver");
            }
            results.add(result);
        }
        return results;
    }
}
