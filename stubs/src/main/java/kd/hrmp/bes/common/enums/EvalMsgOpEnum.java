// Stand-in for the sibling app's message operations (stubs/ replaces the sibling app): each names the use scene
// of its message templates.
package kd.hrmp.bes.common.enums;

public enum EvalMsgOpEnum {
    BEGIN(1L), SUSPEND(2L);

    private final Long useSceneId;

    EvalMsgOpEnum(Long useSceneId) {
        this.useSceneId = useSceneId;
    }

    public Long getUseSceneId() {
        return useSceneId;
    }
}
