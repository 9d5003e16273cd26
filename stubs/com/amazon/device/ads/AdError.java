/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

/** Why a load failed. */
public class AdError {
    public enum ErrorCode { NO_FILL }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
