// Stand-in for the platform's attachment service (stubs/ replaces the host platform): attachments are
// bos_attachment rows (bill type, bill id, panel, file id, name, extension, size) over files in the stand-in
// file store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FileStore;

public class AttachmentServiceHelper {

    private static final String ATTACHMENT = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /** Moves each cached file of each panel into the file store as an attachment of the bill. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> saveTempAttachments(String entityNumber, Object billPkId, String appId,
                                                                Map<String, Object> panels) {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                String name = String.valueOf(attachment.get("name"));
                byte[] bytes = FileStore.read(FileStore.pathOf(String.valueOf(attachment.get("url"))));
                String path = FileStore.write("attachment/" + entityNumber + "/" + billPkId + "/" + UUID.randomUUID()
                        + "/" + name, bytes);
                DynamicObject row = new DynamicObject(DataStore.type(ATTACHMENT));
                row.set("fbilltype", entityNumber);
                row.set("finterid", String.valueOf(billPkId));
                row.set("fattachmentpanel", panel.getKey());
                row.set("ffileid", path);
                row.set("fattachmentname", name);
                row.set("fextname", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
                row.set("fattachmentsize", bytes.length);
                row.set("fuid", attachment.get("uid"));
                DataStore.save(ATTACHMENT, new DynamicObject[]{row});
                saved.add(toMap(row));
            }
        }
        return saved;
    }

    /** The attachments of each bill in the panel, keyed by the bill id as text. */
    public static Map<String, List<Map<String, Object>>> getAttachments(String entityNumber, Object[] pkIds,
                                                                         String panelKey, boolean withUrl) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Object pkId : pkIds) {
            List<Map<String, Object>> attachments = new ArrayList<>();
            QFilter filter = new QFilter("fbilltype", "=", entityNumber).and("finterid", "=", String.valueOf(pkId))
                    .and("fattachmentpanel", "=", panelKey);
            for (DynamicObject row : DataStore.load(ATTACHMENT, filter.toArray(), "id")) {
                attachments.add(toMap(row));
            }
            result.put(String.valueOf(pkId), attachments);
        }
        return result;
    }

    /** A one-time link to the file, bound to the entity and permission item. */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return FileStore.baseUrl() + "/attachment/download.do?path=" + FileStore.pathOf(param.getPath())
                + "&entityNum=" + param.getEntityNum() + "&permItem=" + param.getPermItem() + "&pkId=" + param.getPkId()
                + "&token=" + UUID.randomUUID();
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", row.getPkValue());
        map.put("name", row.getString("fattachmentname"));
        map.put("url", FileStore.baseUrl() + "/attachment/download.do?path=" + row.getString("ffileid"));
        map.put("size", row.getInt("fattachmentsize"));
        map.put("uid", row.get("fuid"));
        return map;
    }
}
