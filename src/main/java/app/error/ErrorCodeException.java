/*
 * Checked exception that can carry an integer error code along with a message or cause.
 */
package app.error;

public class ErrorCodeException extends Exception {
    /**
     * Stays -1 for the constructors that take no code, so getErrorCode returns -1 when none was
     * given.
     */
    private int errorCode = -1;

    public ErrorCodeException(String message) {
        super(message);
    }

    public ErrorCodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
