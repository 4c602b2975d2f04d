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
	
	private ImageButton button_click;
	
	private WebView webView_center;

	public String fileLoad1;

	public String openUrl;

	public String sendUrl2;



	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getResourseIdByName(getApplicationContext(), "layout", "triniti_ad_sys"));
		webView_center = (WebView) findViewById(getResourseIdByName(getApplicationContext(), "id", "triniti_webView0"));
		
		button_click = (ImageButton) findViewById(getResourseIdByName(getApplicationContext(), "id","triniti_imageButton1"));
		
		instance = this;


		fileLoad1 = getIntent().getStringExtra("fileLoad1");
		openUrl = getIntent().getStringExtra("openUrl");
		sendUrl2 = getIntent().getStringExtra("sendUrl2");
		
		
		WebSettings webSettings = webView_center.getSettings();
	    webSettings.setJavaScriptEnabled(true);
		webView_center.setVerticalScrollBarEnabled(false);
		webView_center.setHorizontalScrollBarEnabled(false);
		webView_center.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView_center.loadUrl("file://"+fileLoad1);
		
		// a tap on the ad reports the click and opens the target link
		webView_center.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				getRequest1(sendUrl2);
			    openUrl(openUrl);
				}

				return true;
			}
		});
		button_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("", "-----------------------onClick");
				finish();
			}
		});
		
		
	}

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
		case KeyEvent.KEYCODE_BACK: 
            finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri CONTENT_URI_BROWSERS = Uri.parse(url);
		intent.setData(CONTENT_URI_BROWSERS);
    	startActivity(intent);
    	
    	finish();
	}

	// 调用http接口
	private void getRequest1(String URLString) {

		Log.e("", "------------getRequest1---------onStart");
		HttpUtil.get(URLString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {	
				Log.e("", "------------getRequest1---------onSuccess");
			}
			@Override
			public void onFailure(Throwable error) {
				Log.e("", "-------getRequest1----onFailure");
			}

			@Override
			public void onFinish() {
				Log.e("", "-------getRequest1----onFinish");

			}

		});

	}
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
		int id = res.getIdentifier(name, className, con.getPackageName());

		Log.e("", "getResourseIdByName return id:" + id);
		return id;
	}

}
