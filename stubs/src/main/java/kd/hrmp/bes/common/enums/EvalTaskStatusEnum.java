// Stand-in for the sibling app's evaluation task statuses (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.enums;

public enum EvalTaskStatusEnum {
    SYS_GEN("0"), COMPLETED("4");

    private final String code;

    EvalTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
