package com.ixdelin.mobile.stubs;

/**
 * Stand-in for the payment service behind PayActivity, which can't be had here. It answers every
 * payment as unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
public class BillingStandIn {
    private static boolean answerPaid;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static boolean pay(String billNum, long amountCents, int payType) {
        return answerPaid;
    }
}
