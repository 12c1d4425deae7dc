/*
 * Stand-in for Google Play Billing (purchase flow listener), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases is null unless the response code is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
