// Stand-in for the platform's form operation status (stubs/ replaces the host platform).
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
