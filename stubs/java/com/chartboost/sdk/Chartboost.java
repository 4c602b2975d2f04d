/*
 * Stand-in for the Chartboost ad network's SDK, which is not part of this project: it keeps the app id
 * it was started with and the locations cached and shown, and logs them. It shows no ad.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    private static final String TAG = "Chartboost";
    public static String appId;
    public static final List<String> cached = new ArrayList<>();
    public static final List<String> shown = new ArrayList<>();

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        Log.i(TAG, "started with app id " + id);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void cacheInterstitial(String location) {
        cached.add(location);
        Log.i(TAG, "interstitial cached at " + location);
    }

    public static void showInterstitial(String location) {
        shown.add(location);
        Log.i(TAG, "interstitial shown at " + location);
    }
}
