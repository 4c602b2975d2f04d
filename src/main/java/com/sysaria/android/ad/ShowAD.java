/*
 * A full-screen landscape Activity that shows a local HTML ad page and handles taps on it.
 * onCreate reads three intent extras: pageFile is the path loaded into the WebView, sendUrl
 * receives a GET request when the page is tapped, and openUrl is opened with ACTION_VIEW right
 * after that. The layout and its two views are looked up by name at runtime through
 * getResourseIdByName. A tap, the close button or the back key each finish the Activity, and the
 * static instance field points at the most recently created one.
 */
package com.sysaria.android.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ShowAD  extends Activity {

	static Activity instance;
	
	private ImageButton closeButton;
	
	private WebView webView_center;

	public String pageFile;

	public String openUrl;

	public String sendUrl;



	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		// Locks the screen to landscape but still lets the sensor flip between the two landscape
		// sides.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
		
	    // This must come before setContentView; called after it, requestWindowFeature throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getResourseIdByName(getApplicationContext(), "layout", "triniti_ad_sys"));
		// A name with no match gives id 0, and findViewById then returns null.
		webView_center = (WebView) findViewById(getResourseIdByName(getApplicationContext(), "id", "triniti_webView0"));
		
		closeButton = (ImageButton) findViewById(getResourseIdByName(getApplicationContext(), "id","triniti_imageButton1"));
		
		instance = this;


		pageFile = getIntent().getStringExtra("pageFile");
		openUrl = getIntent().getStringExtra("openUrl");
		sendUrl = getIntent().getStringExtra("sendUrl");
		
		
		WebSettings webSettings = webView_center.getSettings();
	    webSettings.setJavaScriptEnabled(true);
		webView_center.setVerticalScrollBarEnabled(false);
		webView_center.setHorizontalScrollBarEnabled(false);
		webView_center.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView_center.loadUrl("file://"+pageFile);
		
		// a tap on the ad reports the click and opens the target link
		webView_center.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts, so one tap sends one report. Returning true for every event
				// stops the WebView from scrolling or following links on its own.
				if (event.getAction() == MotionEvent.ACTION_UP) {
				getRequest(sendUrl);
			    // The report is asynchronous, so openUrl and finish do not wait for it.
			    openUrl(openUrl);
				}

				return true;
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("", "-----------------------onClick");
				finish();
			}
		});
		
		
	}

	/**
	 * These lifecycle overrides only call super.
	 */
	public void onStart()  
    {   
        super.onStart();  
       
    }   

    public void onRestart()  
    {   
        super.onRestart();   
       
    }   
    public void onResume()  
    {   
        super.onResume();  
      
    } 
    public void onPause()   
    {  
        super.onPause(); 
     
    }     
    public void onStop()  
    {  
        super.onStop();  
       
    }  
    public void onDestroy()  
    {  
        super.onDestroy();  
   
    }  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back finishes the Activity and returns false; all other keys keep their default
		// handling.
		case KeyEvent.KEYCODE_BACK: 
            finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Hands url to whatever app handles ACTION_VIEW, then closes the ad. If no app can handle it,
	 * startActivity throws ActivityNotFoundException before finish runs.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
    	startActivity(intent);
    	
    	finish();
	}

	// 调用http接口
	private void getRequest(String URLString) {

		// A fire-and-forget report: the response is only logged and never read.
		Log.e("", "------------getRequest---------onStart");
		HttpUtil.get(URLString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {	
				Log.e("", "------------getRequest---------onSuccess");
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
	/**
	 * A separate copy of the plugin's helper, with its own static client that is also set to an
	 * 11000 ms timeout.
	 */
	static class HttpUtil {
		public static AsyncHttpClient client = new AsyncHttpClient();

		static {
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
	public static int getResourseIdByName(Context con, String className,String name) {
		
		Log.e("", "getResourseIdByName className:" + className + " name:" + name);
		Resources res = con.getResources();
		// className is the resource type, such as "layout" or "id". getIdentifier returns 0 when
		// the name is not found under that type in this package.
		int id = res.getIdentifier(name, className, con.getPackageName());

		Log.e("", "getResourseIdByName return id:" + id);
		return id;
	}

}
