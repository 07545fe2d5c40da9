/*
 * Keyed by SKU, so a later purchase with the same productId replaces the earlier one; hasPurchase
 * only checks for the key.
 */
package com.master.igra.util;

import java.util.HashMap;
import java.util.Map;

/** Proizvodi koje korisnik poseduje, po SKU. */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
