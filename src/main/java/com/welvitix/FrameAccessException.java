/*
 * Unchecked exception carrying a message, a cause or both; since it extends RuntimeException,
 * callers need not declare it.
 */
package com.welvitix;

public class FrameAccessException extends RuntimeException {
    private static final long serialVersionUID = 5953995118601097692L;

    public FrameAccessException(String message) {
        super(message);
    }
    
    public FrameAccessException(Throwable cause) {
        super(cause);
    }
    
    public FrameAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
