// Stand-in for the sibling app's plain-text message parser (stubs/ replaces the sibling app). A template names a
// scene field by its display name as ${name}; the parser puts the value of that field (the scene-field map
// gives name -> field) in its place, as plain text. Unknown placeholders stay as written.
package kd.hrmp.bes.business.domain.msg;

import java.util.Map;
import java.util.function.Function;

public class OtherMessageImpl {

    public String parseMessage(String template, Map<String, Object> values, Map<String, String> sceneFields, Object extra) {
        return replace(template, values, sceneFields, value -> value);
    }

    static String replace(String template, Map<String, Object> values, Map<String, String> sceneFields,
                          Function<String, String> render) {
        if (template == null || sceneFields == null) {
            return template;
        }
        String text = template;
        for (Map.Entry<String, String> field : sceneFields.entrySet()) {
            String placeholder = "${" + field.getValue() + "}";
            if (field.getValue() != null && text.contains(placeholder)) {
                Object value = values == null ? null : values.get(field.getKey());
                text = text.replace(placeholder, value == null ? "" : render.apply(value.toString()));
            }
        }
        return text;
    }
}
