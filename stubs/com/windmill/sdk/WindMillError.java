/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build).
 */
package com.windmill.sdk;

public class WindMillError {
    public static final int ERROR_AD_NOT_READY = 600100;
    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
