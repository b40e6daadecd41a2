// Stand-in for the sibling app's evaluator types (stubs/ replaces the sibling app): outside and inner evaluators.
package kd.hrmp.bes.common.enums;

public enum EvaluatorType {
    SYSTEM_OUT, SYSTEM_IN
}
