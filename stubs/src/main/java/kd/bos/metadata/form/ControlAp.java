// Stand-in for the platform's layout bean of a form control (stubs/ replaces the host platform).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * Layout properties shared by labels, fields and panels. T is the concrete subclass.
 */
public class ControlAp<T> {

    private String id;
    private String key;
    private LocaleString name;
    private Style style;
    private String customeStyles;
    private int grow;
    private int shrink;
    private LocaleString width;
    private LocaleString height;
    private String foreColor;
    private int fontSize;
    private boolean autoTextWrap;
    private String alignSelf;

    public String getId() {
        return id;
    }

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

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    /**
     * The control's metadata as a map: "key" and "type" (the simple class name).
     */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", getClass().getSimpleName());
        return control;
    }

    /**
     * A new runtime control with this bean's id and key.
     */
    public Control buildRuntimeControl() {
        Control control = new Control();
        control.setId(id);
        control.setKey(key);
        return control;
    }
}
