/*
 * Wraps the remote billing service behind a small state machine. startSetup must succeed before
 * any other operation, and each later operation calls checkSetupDone first. The fields
 * mAsyncInProgress and mAsyncOperation allow one purchase, inventory query or consume at a time.
 * The flag is taken in flagStartAsync and released in flagEndAsync. A purchase holds the flag from
 * launchPurchaseFlow until handleActivityResult. A dispose asked for mid-operation is deferred
 * until the flag is released.
 */
package com.sysaria.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the Play Store's in-app billing service (version 3). Setup binds the service; the
 * inventory query and consumption run off the UI thread and answer on the thread that asked; a
 * purchase's data is verified with the public key given before its listener hears of success.
 */
public class IabHelper {
	/**
	 * Non-negative codes come from the billing service; the negative ones are the helper's own
	 * failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * Indexed by service code, each entry prefixed with its code, for example entry 7 is "7:Item
	 * Already Owned".
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Service Unavailable/"
			+ "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/"
			+ "8:Item not owned").split("/");
	/**
	 * Indexed by -1000 minus the helper code, so -1001 maps to entry 1.
	 */
	private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
			+ "-1002:Bad response received/-1003:Purchase signature verification failed/"
			+ "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response").split("/");

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when another asynchronous operation is still running. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private static final String TAG = "IabHelper";
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/**
	 * Set when disposeWhenFinished runs during an async operation; flagEndAsync then disposes.
	 */
	private boolean mDisposeAfterAsync = false;
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Identifies which activity result belongs to the purchase flow started last.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Base64 of an X.509 RSA public key, decoded again on every verify call.
	 */
	private final String mSignatureBase64;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept for binding, unbinding and package-name lookups.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and tells the listener whether it supports in-app
	 * billing; with no such service, BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection arriving after dispose is ignored and the setup listener is never
				// answered.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Setup counts as done only for an OK answer. Any other code still reaches the
					// listener, but later operations then throw IllegalStateException.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The bind is tried only when a service resolves for the intent. mServiceConn is kept only
		// when bindService succeeds, so dispose unbinds only a live binding.
		if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				&& mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = conn;
			return;
		}
		// With no service, the listener is answered at once on this thread, before startSetup
		// returns.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device."));
	}

	/** Unbinds the service now, or once the running asynchronous operation ends. */
	public synchronized void disposeWhenFinished() {
		// Synchronized with flagStartAsync and flagEndAsync, so the in-progress flag can't change
		// between this check and the choice below.
		if (mAsyncInProgress) {
			mDisposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	/**
	 * After this, mDisposed stays true. Pending async work skips its listener, and the cleared
	 * service and context can't be used again.
	 */
	private void dispose() {
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the buy screen the service gives for sku; its result comes to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// The setup check throws before the async flag is taken, so a helper that isn't set up
		// never leaves the flag set.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A missing code counts as OK, as getResponseCode reads null.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Request code and listener are stored only when the buy screen really starts. The
				// async flag stays set until handleActivityResult releases it.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// On every failure path the flag is released here, and the listener hears at once with a
		// null purchase.
		flagEndAsync();
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Handles the buy screen's result: reads the response code, the purchase data and its
	 * signature, verifies the signature and answers the purchase listener. False for a result of
	 * another request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests are left alone and do not release the async flag.
		if (requestCode != mRequestCode) return false;
		checkSetupDone("handleActivityResult");
		// Released first, so whatever the outcome below, another operation can start afterwards.
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// Null extras give a null code, which getResponseCode treats as OK.
			int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				try {
					// The Purchase is built before verifying so a failure message can name its
					// sku. A parse error or a null purchaseData lands in the catch as
					// BAD_RESPONSE.
					purchase = new Purchase(purchaseData, dataSignature);
					// For example, user-approved data whose signature doesn't match the key
					// becomes VERIFICATION_FAILED, and the listener still gets the parsed
					// purchase.
					result = verify(purchaseData, dataSignature)
							? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
							: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_OK) {
				// The screen finished but the service refused, so its own code is passed on, for
				// example 7 when the item is already owned.
				result = new IabResult(responseCode, "Problem purchashing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		logDebug("Purchase result: " + result);
		// The purchase is non-null only when parsing succeeded; with a bad signature it comes
		// paired with a failure result.
		if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Reads the owned purchases and, when querySkuDetails, the details of moreItemSkus and the
	 * owned products, off the UI thread; the listener is answered on the calling thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		// Created on the calling thread before anything else, so the answer is posted back there.
		// The calling thread needs a Looper.
		final Handler handler = new Handler();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult r;
				try {
					r = queryInventory(inv, querySkuDetails, moreItemSkus);
				} catch (RemoteException e) {
					r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					r = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Released on the worker thread before posting, so the listener can start the next
				// operation, for example a consume.
				flagEndAsync();
				final IabResult result = r;
				// Once disposed, the result is dropped and the listener is not called.
				if (!mDisposed && listener != null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onQueryInventoryFinished(result, inv);
						}
					});
				}
			}
		}).start();
	}

	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus)
			throws RemoteException, JSONException {
		// Owned purchases come in pages; each response's continuation token asks for the next. The
		// loop ends when the token is null or empty.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned.get(RESPONSE_CODE));
			ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The response code is checked before the lists, so a service error is reported as its
			// own code.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			if (purchases == null || signatures == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchases.size(); i++) {
				// Every purchase is verified before it is stored. The first bad signature ends the
				// whole refresh with VERIFICATION_FAILED, although purchases stored on earlier
				// iterations remain in inv.
				if (!verify(purchases.get(i), signatures.get(i))) {
					return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
				}
				Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
				// Keyed by sku, so a later purchase of the same sku replaces an earlier one.
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));

		if (querySkuDetails) {
			// The detail query covers the owned skus plus moreSkus without duplicates. For
			// example, owned [a] and moreSkus [a, b] query [a, b].
			ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) skus.add(sku);
				}
			}
			// With nothing to ask about, no detail call is made and the result is still OK.
			if (!skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
				Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
				if (list == null) {
					int response = getResponseCode(details.get(RESPONSE_CODE));
					// A missing list with an OK code is still an error, reported as BAD_RESPONSE
					// rather than OK.
					return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
							"Error refreshing inventory (querying prices of items).");
				}
				for (String json : list) {
					SkuDetails d = new SkuDetails(json);
					inv.mSkuMap.put(d.getSku(), d);
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		consumeAsync(Collections.singletonList(purchase), listener);
	}

	/**
	 * Consumes the purchases one after another off the UI thread; the listener is answered for each
	 * on the calling thread.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		// As in queryInventoryAsync, answers are posted to this calling thread's Looper.
		final Handler handler = new Handler();
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed in list order. Each adds exactly one result, success or
				// failure, so results stays index-aligned with purchases.
				for (Purchase purchase : purchases) {
					try {
						int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
								: "Error consuming sku ") + purchase.getSku()));
					} catch (RemoteException e) {
						// A remote failure on one purchase does not stop the others from being
						// consumed.
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase));
					}
				}
				// The flag is released only after the last purchase, so the whole list counts as
				// one operation.
				flagEndAsync();
				if (!mDisposed && listener != null) {
					handler.post(new Runnable() {
						public void run() {
							// The listener hears once per purchase, in order, with the matching
							// result.
							for (int i = 0; i < purchases.size(); i++) listener.onConsumeFinished(purchases.get(i), results.get(i));
						}
					});
				}
			}
		}).start();
	}

	/** The text of a response code, for example "3:Billing Unavailable". */
	public static String getResponseDesc(int code) {
		// For helper codes, -1003 gives index 3, "-1003:Purchase signature verification failed". A
		// code past the table, such as -1010, gets the generic text.
		if (code <= -1000) {
			int index = -1000 - code;
			return index < HELPER_DESCRIPTIONS.length ? HELPER_DESCRIPTIONS[index] : code + ":Unknown IAB Helper Error";
		}
		// Codes outside the service table, for example 9 or -5, become "9:Unknown" and so on.
		return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code] : code + ":Unknown";
	}

	/** A response code as the service sends it, Integer or Long; absent means OK. */
	private int getResponseCode(Object o) {
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		// Integer and Long both pass; a Long is narrowed with intValue.
		if (o instanceof Number) return ((Number) o).intValue();
		Log.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	/** Whether signature is the SHA1withRSA signature of data by the public key given. */
	private boolean verify(String data, String signature) {
		try {
			// Any failure here, such as a malformed key, malformed Base64 or a null signature, is
			// caught below and counts as not verified.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	private void checkSetupDone(String operation) {
		// An unchecked exception, so callers that skip setup fail at once instead of using a null
		// service.
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// A second operation is refused with a checked exception naming both it and the running
		// one.
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
		// A dispose deferred by disposeWhenFinished runs here, on whichever thread ends the
		// operation.
		if (mDisposeAfterAsync) {
			dispose();
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
