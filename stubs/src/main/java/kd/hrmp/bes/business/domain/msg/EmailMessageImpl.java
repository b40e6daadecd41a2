// Stand-in for the sibling app's e-mail message parser (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.msg;

import java.util.Map;

public class EmailMessageImpl {

    public String parseMessage(String template, Map<String, Object> values, Map<String, String> sceneFields, Object extra) {
        throw new UnsupportedOperationException("EmailMessageImpl.parseMessage");
    }
}
