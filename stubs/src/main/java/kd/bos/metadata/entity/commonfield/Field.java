// Stand-in for the platform's entity field metadata bean (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Common properties of a field's metadata. T is the concrete subclass.
 */
public class Field<T> {

    private String id;
    private String key;
    private LocaleString name;

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
