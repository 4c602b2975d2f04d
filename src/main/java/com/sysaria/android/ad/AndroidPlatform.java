/*
 * Static helpers that report device, locale and app details, and show or hide a TrinitADSystem ad.
 * The constructor stores the Activity in the static act field. The device, app and locale methods
 * and ShowAd read that field, so an instance must be built before they are called, and a later
 * instance replaces it for all callers. ShowAd builds a new TrinitADSystem on the UI thread and
 * keeps it in trinitiad for HideAd.
 */
package com.sysaria.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AndroidPlatform {

	/**
	 * Static, so one Debug call turns on extra logging for every caller in the process.
	 */
	static boolean   mDebug = false;
	String           TAG    = "AndroidPlatform";
	static Activity  act;

	public static TrinitADSystem trinitiad;
	
	public AndroidPlatform(Context context) 
	{
		// The cast throws ClassCastException if the context is not an Activity.
		act = (Activity) context;
		
	}
	
	/**
	 * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, which
	 * limits matches to activities that accept the default category.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	public static String GetLanguage()
	    {
	        String language = Locale.getDefault().getLanguage();
	        Log.d("language", "language=" + language);
	        return language;
	    }
	
	public static String GetUUID()
    {
        final TelephonyManager tm = (TelephonyManager) act.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The high 64 bits come from androidId's hash, sign-extended. The low 64 bits hold the
        // device hash in their upper half, ORed with the SIM serial hash. That serial hash is also
        // sign-extended, so a negative value sets all upper 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        if(mDebug) Log.e("androidplatform", "uuid=" + uniqueId);
        return uniqueId;
    }

	
	public static String  GetAndroidAPPVersion()
	{
	    String versionName = "";

	    try {
	          PackageManager pm = act.getPackageManager();
	          String pName = act.getApplicationContext().getPackageName();
	          PackageInfo pi = pm.getPackageInfo(pName, 0);

	          versionName = pi.versionName;
                 // A null or empty versionName gives ""; an exception also leaves the initial "".
                 if(TextUtils.isEmpty(versionName))
	                return "";
	    } catch (Exception e) {
	          Log.e("androidplatform", "Exception", e);
	    }
	    
	    if(mDebug) Log.e("androidplatform", "versionName : " + versionName);
	    return versionName;
	}
	
    public static String GetPackgeName()
    {
    	if(mDebug) Log.e("androidplatform", "PackageName : " + act.getApplicationContext().getPackageName() );
    	    return act.getApplicationContext().getPackageName();
    }
  
    public static void ShowAd( final String AdId)
    {   if(mDebug) Log.e("androidplatform", "ShowAd enter" + "appid:" + AdId);
   
				act.runOnUiThread(new Runnable() {
					public void run() {
						if(mDebug) Log.e("androidplatform", "ShowAd");
						  // Each call builds a fresh TrinitADSystem and replaces the previous
						  // reference.
						  trinitiad = new TrinitADSystem(act);
				         
				          trinitiad.initData("http://adserver.example/ad/adAction.do", AdId);
				          trinitiad.showTrinitiAD();
					}
				});
		
       
    }
	
  
    public static void HideAd()
    {
    	 // Depends on ShowAd's UI-thread runnable having already run; before that, trinitiad is
    	 // null.
    	 trinitiad.hideTrinitiAD();          
    }
    
    public static String GetISO3Country()
    {
     	if(mDebug) Log.e("androidplatform", "ISO3Country : " + act.getResources().getConfiguration().locale.getISO3Country() );
    	 // Returns the three-letter code from the configuration locale; Locale throws
    	 // MissingResourceException when no such code exists for the country.
    	 return act.getResources().getConfiguration().locale.getISO3Country();

    }
    
    public static String GetCountry()
    {
     	if(mDebug) Log.e("androidplatform", "Country : " + act.getResources().getConfiguration().locale.getCountry() );
    	 // Returns the two-letter country code, or "" when the locale has no country.
    	 return act.getResources().getConfiguration().locale.getCountry();

    }
    
    public static String GetAndroidVersion()
    {
    	if(mDebug) Log.e("androidplatform", "AndroidVersion : " + Build.VERSION.RELEASE );
    	 // There is no separator: a release of "4.4" gives "Android4.4", while the debug log shows
    	 // only the release.
    	 return "Android" + Build.VERSION.RELEASE;
    }
    
    public static String GetDeviceID()
    {
    	if(mDebug) Log.e("androidplatform", "DeviceID : " + Build.ID);
    	// Build.ID is the build label, so it is the same on every device running that build.
    	return Build.ID;
    }
    
    public static void Debug()
    {
       
    	mDebug = true;
    	if(mDebug) Log.e("androidplatform", "DebugMode On");
    }

   
}
