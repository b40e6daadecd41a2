// Stand-in for the platform's operation options (stubs/ replaces the host platform).
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
