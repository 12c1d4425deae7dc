/*
 * Stand-in for Google Play Billing (product details), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;
    final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    /** The formatted price shown to the user. */
    public String getPrice() {
        return price;
    }
}
