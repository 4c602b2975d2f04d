/*
 * Parses a product's details JSON once, in the constructor, into the id, display price, price in
 * micros and currency code, and keeps the raw JSON for toString.
 */
package com.sysaria.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the Play Store (JSON).
 */
public class SkuDetails {
	String mSku;
	String mPrice;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		// Micros are millionths of a currency unit, so 1990000 means 1.99; a missing field reads
		// as 0.
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
