package com.iflytek.lab.exception;

/**
 * An error with a code (a server return code, or a local code such as "-9999") and a message.
 */
public class IflyException extends Exception {

    /** Code of errors that were raised by another exception. */
    private static final String CODE_EXCEPTION = "-1";

    private final String code;

    public IflyException(String code, String message) {
        super(message);
        this.code = code;
    }

    public IflyException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Wraps any throwable; an IflyException is returned as it is.
     */
    public static IflyException getException(Throwable e) {
        if (e instanceof IflyException) {
            return (IflyException) e;
        }
        String message = e == null ? null : e.getMessage();
        return new IflyException(CODE_EXCEPTION, message == null && e != null ? e.toString() : message, e);
    }

    @Override
    public String toString() {
        return "IflyException{code=" + code + ", message=" + getMessage() + "}";
    }
}
