// Stand-in for the platform's decimal field property (stubs/ replaces the host platform).
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public DecimalProp() {
        super("decimal");
    }
}
