/*
 * Stand-in for Google Play Billing (purchase flow parameters), written for this app from its calls.
 * It is NOT the real Play Billing library. It answers unpaid: no purchases, and every purchase
 * flow ends USER_CANCELED. Only tests can make it answer paid (BillingClient.setPurchasesForTests).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
