package com.android.billingclient.api;

import java.util.Collections;

/** For the tests only: makes the Play Billing stand-in answer paid, and unpaid again. */
public final class BillingHelper {

	private BillingHelper() {
	}

	/** The store account owns the product, bought and not yet acknowledged. */
	public static void owns(String sku) {
		BillingClient.setPurchasesForTests(Collections.singletonList(
				new Purchase(sku, "token-" + System.nanoTime(), Purchase.PurchaseState.PURCHASED, false)));
	}

	public static void unpaid() {
		BillingClient.setPurchasesForTests(null);
	}
}
