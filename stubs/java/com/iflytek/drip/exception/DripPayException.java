package com.iflytek.drip.exception;

/**
 * Stand-in for DripPay's error (SDK not available).
 */
public class DripPayException extends Exception {

    public DripPayException(String message) {
        super(message);
    }
}
