// Stand-in for the sibling app's evaluation content group, read from JSON (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalcontent;

import java.io.Serializable;

public class EvalContentGroupDTO implements Serializable {

    private Long groupId;
    private Integer groupSeq;
    private String groupName;
    private String groupDesc;
    private String groupAreaCode;
    private Integer groupOnlineSeq;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getGroupSeq() {
        return groupSeq;
    }

    public void setGroupSeq(Integer groupSeq) {
        this.groupSeq = groupSeq;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupAreaCode() {
        return groupAreaCode;
    }

    public void setGroupAreaCode(String groupAreaCode) {
        this.groupAreaCode = groupAreaCode;
    }

    public Integer getGroupOnlineSeq() {
        return groupOnlineSeq;
    }

    public void setGroupOnlineSeq(Integer groupOnlineSeq) {
        this.groupOnlineSeq = groupOnlineSeq;
    }
}
