/*
 * Stand-in for Google Play Billing (purchase), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /** Package-private: only the stand-in and tests (in this package) make purchases. */
    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** One of Purchase.PurchaseState. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }
}
