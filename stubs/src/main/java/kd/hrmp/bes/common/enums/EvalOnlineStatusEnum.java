// Stand-in for the sibling app's online evaluation status list (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.enums;

public enum EvalOnlineStatusEnum {

    // 待评价
    TOEVAL("B");

    private final String code;

    EvalOnlineStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
