// Stand-in for the sibling app's indicator type list (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.enums;

import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;

/**
 * Indicator types: the code stored in an indicator's "indicatortype", the display name, and the
 * class of the property that holds the answer.
 */
public enum IndicatorTypeEnum {

    DECIMAL("1", "数值", DecimalProp.class),
    RADIO("2", "单选", FieldProp.class),
    CHECK_BOX("3", "多选", FieldProp.class),
    SHORT_ANSWER("4", "简答", FieldProp.class),
    PICTURE("5", "图片", FieldProp.class);

    private final String type;
    private final String displayName;
    private final Class<?> fieldPropClz;

    IndicatorTypeEnum(String type, String displayName, Class<?> fieldPropClz) {
        this.type = type;
        this.displayName = displayName;
        this.fieldPropClz = fieldPropClz;
    }

    public String getType() {
        return type;
    }

    public Class<?> getFieldPropClz() {
        return fieldPropClz;
    }

    /**
     * The type with this code, or null for an unknown or null code.
     */
    public static IndicatorTypeEnum getEnumByType(String type) {
        for (IndicatorTypeEnum indicatorType : values()) {
            if (indicatorType.type.equals(type)) {
                return indicatorType;
            }
        }
        return null;
    }

    /**
     * The display name of the type with this code, or null for an unknown or null code.
     */
    public static String getNameByType(String type) {
        IndicatorTypeEnum indicatorType = getEnumByType(type);
        return indicatorType == null ? null : indicatorType.displayName;
    }
}
