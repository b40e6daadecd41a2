// Stand-in for the platform's decimal field property (stubs/ replaces the host platform).
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp() {
        super("decimal");
    }
}
