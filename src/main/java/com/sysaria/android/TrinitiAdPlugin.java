/*
 * Chooses and shows an interstitial ad network based on a remote JSON config. getRequest fetches
 * the config through the shared HttpUtil client and picks the section for the given store
 * platform. Depending on its "type", it either stores the OpenClick id and key and builds an
 * AndroidPlatform, or stores the Chartboost id and key and starts the Chartboost SDK on the UI
 * thread. OpenClickShow does nothing until a successful response has set the ready flag.
 */
package com.sysaria.android;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sysaria.android.ad.AndroidPlatform;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

import org.json.JSONObject;

public class TrinitiAdPlugin {

	
	// Privice ID
	
	public  String TrinitiAdId = "";
	//Privice Key
	public  String TrinitiAdKey = "";

	private AndroidPlatform openClick;
	
	//广告是否获取到
	private boolean isready = false;
	// 是否是chartboost
	private boolean chartboost = false;
    // 是否是Open Click
	private boolean openclik = false;
	
	private MiniWarriorsActivity acc;
	
	public TrinitiAdPlugin(Context context){
		// The cast throws ClassCastException for any context that is not a MiniWarriorsActivity.
		acc = (MiniWarriorsActivity) context;
	}
	
	
	// 调用http接口
	public void getRequest(String URLString,final String platform) {

		HttpUtil.get(URLString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {	 
				try {
				
					JSONObject json = new JSONObject(content);
					JSONObject data = null;
						// Only "GOOGLE" and "AMAZON" are handled; any other platform returns
						// before any state changes.
						if(platform.equals("GOOGLE")){
							data = json.getJSONObject("MWSGkr");
							Log.e("TrinitiAdPlugin json:", data.toString());
						}else if(platform.equals("AMAZON")){
							data = json.getJSONObject("MINIWARRIORS_AMAZON");
						}else {
							return ;
						}	

						// A missing field throws JSONException, which is caught below, so each
						// branch sets its flags only after both its id and key were read.
						String type =  data.getString("type");
						
						if (type.equals("openclik")){
							TrinitiAdId = data.getString("openclikurl");
							TrinitiAdKey = data.getString("openclikkey");
							isready = true;
							openclik = true;
							openClick = new AndroidPlatform(acc);
							Log.e("TrinitiAdPlugin","platform openclik" + " | TrinitiAdId " + TrinitiAdId +"  | TrinitiAdKey " + TrinitiAdKey);
						}else if (type.endsWith("chartboost")){
							TrinitiAdId = data.getString("chartboostid");
							TrinitiAdKey = data.getString("chartboostkey");
							Log.e("TrinitiAdPlugin","chartboost" + " || TrinitiAdId " + TrinitiAdId);
							isready = true;
							chartboost = true;
							
							
							// The Chartboost calls are posted to the UI thread, with
							// startWithAppId run before onCreate.
							acc.runOnUiThread(new Runnable() {
								@Override
								public void run() {	
									Chartboost.startWithAppId(acc, TrinitiAdId, TrinitiAdKey);
									
									Chartboost.onCreate(acc);
								}
							});
						
						}

				} catch (Exception e) {
				}	
				
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("", "-------getRequest----onFailure");
			}

			@Override
			public void onFinish() {
				Log.e("", "-------getRequest----onFinish");

			}

		});

	}
	
	public void OpenClickShow(){
		
		if(IsReady()){
			
			// Chartboost is chosen whenever its flag is set, even if a later response also set the
			// OpenClick flag.
			if (CanChartboost()){
				Chartboost.cacheInterstitial("Leaderboard");
				Chartboost.showInterstitial("Leaderboard");
			}else if (CanOpenClick()){
				// The stored key, not the id, is what gets passed as ShowAd's argument.
				openClick.ShowAd(TrinitiAdKey);
			}
			
		}
		
	}
	
	public boolean IsReady(){
		return isready;
	}
	
	
	public boolean CanChartboost(){
		return chartboost;
	}

	public boolean CanOpenClick(){
		return openclik;
	}
	
	static class HttpUtil {
		public static AsyncHttpClient client = new AsyncHttpClient();

		static {
			// This is set once in the static initializer, so 11000 ms applies to every request
			// made through this shared client.
			client.setTimeout(11000);
		}

		public static void get(String urlString,
				AsyncHttpResponseHandler res) {
			client.get(urlString, res);
		}

		public static void get(String urlString, RequestParams params,
				AsyncHttpResponseHandler res) {
			client.get(urlString, params, res);
		}

		public static void get(String urlString, JsonHttpResponseHandler res) {
			client.get(urlString, res);
		}

		public static void get(String urlString, RequestParams params,
				JsonHttpResponseHandler res) {
			client.get(urlString, params, res);
		}

		public static void get(String uString, BinaryHttpResponseHandler bHandler) {
			client.get(uString, bHandler);
		}

		public static AsyncHttpClient getClient() {
			return client;
		}
	}

}
