/*
 * Stand-in for Google Play Billing (ConsumeParams), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

public class ConsumeParams {

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
