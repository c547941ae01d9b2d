package com.lannenix.dave.angryturds.util;

import java.util.HashMap;

// The purchases the store reports as owned, by SKU
public class Inventory
{
	HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void AddPurchase(Purchase p)
	{
		mPurchases.put(p.getSku(), p);
	}

	// null if not owned
	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchases.containsKey(sku);
	}
}
