package com.iflytek.drip.entities;

/**
 * Stand-in for DripPay's payment order (SDK not available): it only keeps the signed order text.
 */
public class Charge {

    private final String paySign;

    private Charge(String paySign) {
        this.paySign = paySign;
    }

    public static Charge from(String paySign) {
        return new Charge(paySign);
    }

    public String getPaySign() {
        return paySign;
    }
}
