/*
 * Launcher activity that prepares shared state, then starts billing and ads. Before super.onCreate
 * it copies the package name, language and localized dialog strings into the static fields of
 * NotifyEvent and IapConfig. After it, it starts billing with the product list in data and asks
 * the ad plugin for its config. The static helpers below serve callers without an activity
 * reference.
 */
package com.sysaria.android.miniwarrorssanguo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysaria.android.NotifyEvent;
import com.sysaria.android.Triniti2DActivity;
import com.sysaria.android.TrinitiAdPlugin;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.SkuDetails;
import com.trinitigames.mwsg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's launcher activity.
 */
public class MiniWarriorsActivity extends Triniti2DActivity {
	/** The ad config, on the ad server's host that AndroidPlatform names. */
	static final String AD_CONFIG_URL = "http://adserver.example/ad/adConfig.do";

	/** The in-app products. */
	public static ArrayList<String> data = new ArrayList<String>(Arrays.asList(
			"com.sysaria.miniwarriorssanguo.099cents",
			"com.sysaria.miniwarriorssanguo.499cents",
			"com.sysaria.miniwarriorssanguo.999cents",
			"com.sysaria.miniwarriorssanguo.1799cents",
			"com.sysaria.miniwarriorssanguo.5499cents",
			"com.sysaria.miniwarriorssanguo.9999cents",
			"com.sysaria.miniwarriorssanguo.499centsv103"));

	/** The Play Store's details of each product, once the inventory is read. */
	public static Map<String, SkuDetails> skuInfos = new HashMap<String, SkuDetails>();

	/**
	 * Static and set only in onCreate, so OpenClickShow works only after an instance of this
	 * activity has been created.
	 */
	private static TrinitiAdPlugin adPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These statics are filled before super.onCreate, so they hold this activity's values by
		// the time the base activity's setup runs.
		NotifyEvent.packageName = getPackageName();
		// Only the language part of the current locale, for example "en", not the country.
		NotifyEvent.language = getResources().getConfiguration().locale.getLanguage();
		IapConfig.buttonText_OK = getString(R.string.dialog_ok);
		IapConfig.buttonText_Canncel = getString(R.string.dialog_cancel);
		IapConfig.title = getString(R.string.dialog_title);
		IapConfig.message = getString(R.string.dialog_quit);
		IapConfig.messagePhone = getString(R.string.dialog_phone);
		IapConfig.messageStorage = getString(R.string.dialog_storage);

		super.onCreate(savedInstanceState);

		// Billing starts after super.onCreate, with the key IAB_KEY_KR and every product id in
		// data.
		InitBilling(IapConfig.IAB_KEY_KR, data);
		adPlugin = new TrinitiAdPlugin(this);
		// Requests the ad config from AD_CONFIG_URL with the argument "GOOGLE". OpenClickShow
		// later shows what this request chose.
		adPlugin.getRequest(AD_CONFIG_URL, "GOOGLE");
	}

	/** Whether the Play Store app is installed. */
	public static boolean isGooglePlayAvailable(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed.
			// Reaching the next line therefore means it is present.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Shows the ad that the ad config chose. */
	public static void OpenClickShow() {
		// Throws a NullPointerException if onCreate has not yet set adPlugin.
		adPlugin.OpenClickShow();
	}
}
