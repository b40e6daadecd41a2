// Stand-in for the platform's metadata cache (stubs/ replaces the host platform). Each entity or form has one
// metadata file, metadata/<number>.json on the class path:
//   {"name": display name, "alias": entity whose records it shares,
//    "fields": {key: "text"|"long"|"int"|"decimal"|"boolean"|"date"|"ref:<entity>"|"mulref:<entity>",
//               optionally followed by "=<default value>"},
//    "entries": {key: {"fields": {...}, "entries": {...}}},
//    "operations": {opKey: [plug-in class]}, "plugins": [form plug-in class], "controls": {key: type}}
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** The entity's metadata, or null when it has no metadata file. */
    public static MainEntityType getDataEntityType(String number) {
        if (number == null) {
            return null;
        }
        String key = number.toLowerCase(Locale.ROOT);
        MainEntityType type = TYPES.get(key);
        if (type == null) {
            type = read(key);
            if (type != null) {
                TYPES.put(key, type);
            }
        }
        return type;
    }

    private static MainEntityType read(String number) {
        JSONObject json;
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + number, e);
        }
        MainEntityType type = new MainEntityType(number);
        type.setDisplayName(new LocaleString(json.getString("name")));
        String alias = json.getString("alias");
        if (alias != null) {
            MainEntityType shared = getDataEntityType(alias);
            if (json.size() == 1 && shared != null) {
                return shared;
            }
            type.setAlias(alias.toLowerCase(Locale.ROOT));
        }
        readFields(type, json);
        JSONObject operations = json.getJSONObject("operations");
        if (operations != null) {
            for (String op : operations.keySet()) {
                type.getOperations().put(op, operations.getJSONArray(op).toJavaList(String.class));
            }
        }
        if (json.containsKey("plugins")) {
            type.getPlugins().addAll(json.getJSONArray("plugins").toJavaList(String.class));
        }
        JSONObject controls = json.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                type.getControls().put(key, controls.getString(key));
            }
        }
        return type;
    }

    private static void readFields(DynamicObjectType type, JSONObject json) {
        type.addProperty(new DynamicProperty("id", "long"));
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                String[] kindAndDefault = fields.getString(key).split("=", 2);
                String kind = kindAndDefault[0];
                DynamicProperty property = new DynamicProperty(key, kind);
                if (kindAndDefault.length > 1) {
                    FieldProp field = new FieldProp();
                    field.setName(key);
                    field.setKind(kind);
                    field.setDefValue(kindAndDefault[1]);
                    property = field;
                }
                if (kind.startsWith("ref:")) {
                    property.setKind("ref");
                    property.setRefEntity(kind.substring(4));
                } else if (kind.startsWith("mulref:")) {
                    DynamicObjectType rowType = new DynamicObjectType(key);
                    rowType.addProperty(new DynamicProperty("id", "long"));
                    DynamicProperty base = new DynamicProperty("fbasedataid", "ref");
                    base.setRefEntity(kind.substring(7));
                    rowType.addProperty(base);
                    property.setKind("entry");
                    property.setItemType(rowType);
                }
                type.addProperty(property);
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                readFields(rowType, entries.getJSONObject(key));
                DynamicProperty property = new DynamicProperty(key, "entry");
                property.setItemType(rowType);
                type.addProperty(property);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
