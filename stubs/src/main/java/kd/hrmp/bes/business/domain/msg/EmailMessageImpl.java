// Stand-in for the sibling app's e-mail message parser (stubs/ replaces the sibling app): the placeholders of
// OtherMessageImpl, with an image value (a data URI, as the QR code) put in as an <img> of the HTML body.
package kd.hrmp.bes.business.domain.msg;

import java.util.Map;

public class EmailMessageImpl {

    public String parseMessage(String template, Map<String, Object> values, Map<String, String> sceneFields, Object extra) {
        return OtherMessageImpl.replace(template, values, sceneFields,
                value -> value.startsWith("data:image/") ? "<img src=\"" + value + "\"/>" : value);
    }
}
