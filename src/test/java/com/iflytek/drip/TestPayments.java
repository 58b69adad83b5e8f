package com.iflytek.drip;

/**
 * Test-only switch of the DripPay stand-in: payments answer paid while it is on.
 */
public final class TestPayments {

    private TestPayments() {
    }

    public static void answerPaid(boolean paid) {
        DripPay.answerPaid = paid;
    }
}
