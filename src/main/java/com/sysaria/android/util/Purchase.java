/*
 * Parses one in-app purchase from the store's purchase JSON, once, in the constructor. It keeps
 * the raw JSON and the signature beside the parsed fields, so getOriginalJson and getSignature
 * hand back exactly what was given.
 */
package com.sysaria.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, as the Play Store's purchase data (JSON) and its signature tell it.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	int mPurchaseState;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		// A missing or non-numeric purchaseState reads as 0, because optInt defaults to 0.
		mPurchaseState = o.optInt("purchaseState");
		// The token comes from "token" when that key is present and otherwise from
		// "purchaseToken"; with neither key, the inner optString supplies its empty default.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setmOrderId(String orderId) {
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
