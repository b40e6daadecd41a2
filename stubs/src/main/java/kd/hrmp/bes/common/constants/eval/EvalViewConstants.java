// Stand-in for the sibling app's evaluation page constants (stubs/ replaces the sibling app); none is used here.
package kd.hrmp.bes.common.constants.eval;

public interface EvalViewConstants {
}
