/*
 * Robolectric tests for Google Play in-app billing in the game. playStore installs the Play Store
 * package and, when asked, resolves and binds its billing intent to BillingServiceStandIn, whose
 * static skuDetails and purchases maps hold the store's data. start launches the game and, with
 * billing, waits for the first inventory query to log success. The static maps and payResult are
 * cleared before each test because they carry over from one test to the next.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingServiceStandIn;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.util.IabResult;
import com.sysaria.android.util.Inventory;
import com.sysaria.android.util.Purchase;
import com.sysaria.android.util.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String SKU = "com.sysaria.miniwarriorssanguo.099cents";
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		MiniWarriorsActivity.skuInfos.clear();
		BillingServiceStandIn.skuDetails.clear();
		BillingServiceStandIn.purchases.clear();
		Triniti2DActivity.purchasedMap.clear();
		// Here payResult 0 means no result yet, 1 success and 3 failure.
		NotifyEvent.payResult = "0";
	}

	/** The Play Store app installed; with service, its billing service too, bound to the stand-in. */
	void playStore(boolean service) {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		// Without the service the package exists but the bind intent resolves to nothing, which
		// makes billing setup fail.
		if (!service) return;
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = BillingServiceStandIn.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		// Binding that intent hands the game the binder of a BillingServiceStandIn set up here, so
		// billing calls reach its maps.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", info.serviceInfo.name),
				Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
	}

	/** The game started, with its inventory read when billing is there. */
	Triniti2DActivity start(boolean billing) throws Exception {
		Activity activity = Game.launch().get();
		// logged counts how many times the line appeared; 1 means exactly one completed inventory
		// query.
		if (billing) Game.waitFor(() -> Game.logged("Query inventory was successful.") == 1);
		return (Triniti2DActivity) activity;
	}

	@Test
	public void withoutPlayStorePricesComeFromTheYuanTable() throws Exception {
		start(false);
		assertEquals(1, Game.logged("Billing service unavailable on device."));
		// With no Play Store, the price is answered from the game's own table as a quoted CNY
		// string.
		assertEquals("{\"currency\":\"CNY\",\"price\":\"6.00\"}", Game.event(NotifyEvent.SETPRICE, SKU));
	}

	@Test
	public void withoutBillingServiceSetupFailsAndAPurchaseFails() throws Exception {
		playStore(false);
		start(false);
		assertEquals(1, Game.logged("Problem setting up in-app billing"));
		// PURCHASE answers 0 and the status becomes 3, because billing was never set up.
		assertEquals("0", Game.event(NotifyEvent.PURCHASE, "{\"iapId\":\"" + SKU + "\",\"userId\":\"u1\"}"));
		assertEquals("3", Game.event(NotifyEvent.PURCHASESTATUS, ""));
	}

	@Test
	public void inventoryCachesSkuDetailsForPricesAndIsReadAgainOnBroadcast() throws Exception {
		BillingServiceStandIn.skuDetails.put(SKU, "{\"productId\":\"" + SKU
				+ "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
		playStore(true);
		start(true);
		assertEquals("USD", MiniWarriorsActivity.skuInfos.get(SKU).getPriceCurrencyCode());
		assertEquals(1, MiniWarriorsActivity.skuInfos.size());
		// A cached SKU answers its price from micros as a number, so 1990000 gives 1.99. An
		// unknown SKU answers a quoted "0", still in USD.
		assertEquals("{\"currency\":\"USD\",\"price\":1.99}", Game.event(NotifyEvent.SETPRICE, SKU));
		assertEquals("{\"currency\":\"USD\",\"price\":\"0\"}", Game.event(NotifyEvent.SETPRICE, "unknown"));

		// The PURCHASES_UPDATED broadcast makes the game query the inventory again, so the success
		// line is logged a second time.
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		Game.waitFor(() -> Game.logged("Query inventory was successful.") == 2);
	}

	@Test
	public void aPurchaseResultFailsVerificationWithTheGivenKey() throws Exception {
		playStore(true);
		Triniti2DActivity activity = start(true);
		Game.event(NotifyEvent.PURCHASE, "{\"iapId\":\"" + SKU + "\",\"userId\":\"u1\"}");
		// PURCHASE starts the store's buy screen for a result with RC_REQUEST, and
		// onActivityResult has to be called back with that code.
		assertEquals(NotifyEvent.RC_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		activity.onActivityResult(NotifyEvent.RC_REQUEST, Activity.RESULT_OK, result);
		assertEquals("3", Game.event(NotifyEvent.PURCHASESTATUS, ""));
		assertTrue(Game.logged("Signature verification failed") > 0);
	}

	@Test
	public void aVerifiedPurchaseIsConsumedAndItsFactsAnswered() throws Exception {
		playStore(true);
		Triniti2DActivity activity = start(true);
		String json = "{\"productId\":\"" + SKU + "\",\"purchaseState\":0,\"purchaseToken\":\"t2\"}";
		BillingServiceStandIn.purchases.put("t2", json);
		// Calling the listener directly skips the buy screen. The purchase is consumed through the
		// service, which empties its map, and payResult turns to 1.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(json, "sig"));
		Game.waitFor(() -> NotifyEvent.payResult.equals("1"));
		assertTrue(BillingServiceStandIn.purchases.isEmpty());
		assertEquals("t2", Game.event(NotifyEvent.PURCHASETOKEN, ""));
		// The JSON has no orderId, yet the answer is GPA. followed by a 36-character UUID-style
		// string.
		assertTrue(Game.event(NotifyEvent.PURCHASEORDERID, "").matches("GPA\\.[0-9a-f-]{36}"));
		assertEquals("sig", Game.event(NotifyEvent.PURCHASESIGNATURE, ""));
		assertEquals(json, Game.event(NotifyEvent.PURCHASEINFO, ""));
		assertEquals(SKU, Game.event(NotifyEvent.GETPURCHASEID, ""));

		// RESETPURCHASESTATUS answers 0, sets the status back to 0 and clears the held purchase.
		assertEquals("0", Game.event(NotifyEvent.RESETPURCHASESTATUS, ""));
		assertEquals("0", Game.event(NotifyEvent.PURCHASESTATUS, ""));
		assertNull(NotifyEvent.mPurchase);
	}

	@Test
	public void inventoryConsumesEveryOwnedPurchaseOnce() throws Exception {
		playStore(true);
		Triniti2DActivity activity = start(true);
		Inventory inventory = new Inventory();
		// The first two SKUs are owned at the service and in the inventory, while the third is
		// only in purchasedMap. So exactly two consumptions end, and they leave the service empty.
		for (String sku : MiniWarriorsActivity.data.subList(0, 3)) {
			String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + sku + "\"}";
			Triniti2DActivity.purchasedMap.put(sku, new Purchase(json, "sig"));
			if (sku.equals(MiniWarriorsActivity.data.get(2))) break; // bought here, no longer owned
			BillingServiceStandIn.purchases.put(sku, json);
			ReflectionHelpers.<Map<String, Purchase>>getField(inventory, "mPurchaseMap").put(sku, new Purchase(json, "sig"));
			ReflectionHelpers.<Map<String, SkuDetails>>getField(inventory, "mSkuMap").put(sku, new SkuDetails(json));
		}
		activity.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "Success"), inventory);
		Game.waitFor(() -> Game.logged("End consumption flow") == 2);
		assertTrue(BillingServiceStandIn.purchases.isEmpty());
		assertEquals("1", NotifyEvent.payResult);
	}

	@Test
	public void consumingWhatTheServiceDoesNotHoldFails() throws Exception {
		playStore(true);
		Triniti2DActivity activity = start(true);
		// Token t3 is not in the service's purchases, so consuming it fails and payResult becomes
		// 3.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
				new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t3\"}", "sig"));
		Game.waitFor(() -> NotifyEvent.payResult.equals("3"));
		assertTrue(Game.logged("Error while consuming") > 0);
	}
}
