/*
 * Reads a purchase's JSON once, at construction; the getters return the two stored fields.
 */
package com.lannenix.dave.angryturds.util;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase, read from the store's JSON purchase data
public class Purchase
{
	String mSku;
	String mDeveloperPayload;

	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		// A missing productId throws JSONException above, while a missing developerPayload does
		// not throw.
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
