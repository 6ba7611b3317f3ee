package com.android.vending.billing;

/**
 * Test side only: lets the store stand-in report the PRO item as bought, and forget it again.
 */
public final class PaidStore {

    private PaidStore() {
    }

    public static void buyPro() {
        BillingStore.purchases.add("{\"productId\":\"doc.freelance.droid.com.dokumenty.pro\",\"purchaseState\":0}");
    }

    public static void reset() {
        BillingStore.purchases.clear();
    }
}
