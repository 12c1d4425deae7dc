/*
 * Stand-in for Google Play Billing (the client), written for this app from its
 * calls. It is NOT the real Play Billing library and reaches no store. It answers unpaid:
 * connecting succeeds, queryPurchases finds nothing, product details come back for every asked
 * sku with a price text, and every purchase flow ends USER_CANCELED. Only tests can make it
 * answer paid, through the package-private setPurchasesForTests. Answers to the *Async calls,
 * the connection and the purchase flow are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** The price text given for every product. */
    static final String PRICE = "0,99 \u20ac";

    /** What the store account owns; stays empty (unpaid) unless a test fills it. */
    private static final List<Purchase> owned = new ArrayList<>();

    /**
     * FOR TESTS ONLY (package-private: app code cannot reach it). Makes the stand-in answer paid:
     * queryPurchases answers these purchases, and a purchase flow for a sku among them answers OK
     * with those of that sku instead of USER_CANCELED. acknowledgePurchase marks one acknowledged,
     * consumeAsync removes it. Pass null or an empty list to go back to unpaid.
     * A test in package com.android.billingclient.api calls e.g.
     * BillingClient.setPurchasesForTests(Collections.singletonList(
     *         new Purchase("remove_ads", "token-1", Purchase.PurchaseState.PURCHASED, false)));
     */
    static void setPurchasesForTests(List<Purchase> purchases) {
        owned.clear();
        if (purchases != null) {
            owned.addAll(purchases);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type, PRICE));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** The flow "starts" (OK); its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        String sku = params.skuDetails != null ? params.skuDetails.sku : null;
        for (Purchase purchase : owned) {
            if (purchase.getSku() != null && purchase.getSku().equals(sku)) {
                bought.add(purchase);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                        it.remove();
                    }
                }
                consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener ackListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.setAcknowledged();
                    }
                }
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }
}
