/*
 * Holds the result of an inventory refresh: product details and owned purchases, each keyed by
 * sku. The package-private maps are filled directly by IabHelper.queryInventory. The getters
 * return null for a sku the refresh did not see.
 */
package com.sysaria.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the owned purchases, by product id.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	/**
	 * Holds one purchase per sku; a later purchase of the same sku replaces the earlier one.
	 */
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		// Checks the key alone, so it is true for any sku stored during the refresh.
		return mPurchaseMap.containsKey(sku);
	}
}
