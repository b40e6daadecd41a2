// Stand-in for the platform's unchecked exception (stubs/ replaces the host platform).
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
