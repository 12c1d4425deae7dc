/*
 * Stand-in for Google Play Billing (result code), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** One of BillingClient.BillingResponseCode. */
    public int getResponseCode() {
        return responseCode;
    }
}
