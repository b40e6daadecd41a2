// Stand-in for the platform's form show types (stubs/ replaces the host platform).
package kd.bos.form;

public enum ShowType {
    Modal, InContainer
}
