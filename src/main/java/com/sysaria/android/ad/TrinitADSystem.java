package com.sysaria.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sysaria.android.util.StorageUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The game's own ads: asks the ad server which ad to show, downloads its page and shows it in ShowAD.
 */
public class TrinitADSystem {
	private static final String TAG = "TrinitADSystem";
	private final Activity mActivity;
	private String mUrl;
	private String mAdId;

	public TrinitADSystem(Activity activity) {
		mActivity = activity;
	}

	public void initData(String url, String adId) {
		mUrl = url;
		mAdId = adId;
	}

	/**
	 * The server's answer names the ad page ("page"), the link to open ("openUrl") and the
	 * click-report URL ("sendUrl"); the page is saved in the cache folder for ShowAD.
	 */
	public void showTrinitiAD() {
		ShowAD.HttpUtil.get(mUrl, new RequestParams("adId", mAdId), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject ad) {
				final String openUrl = ad.optString("openUrl");
				final String sendUrl = ad.optString("sendUrl");
				ShowAD.HttpUtil.get(ad.optString("page"), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String page) {
						try {
							File file = new File(StorageUtils.getCacheDirectory(mActivity), "triniti_ad.html");
							FileOutputStream out = new FileOutputStream(file);
							out.write(page.getBytes("UTF-8"));
							out.close();
							Intent intent = new Intent(mActivity, ShowAD.class);
							intent.putExtra("pageFile", file.getAbsolutePath());
							intent.putExtra("openUrl", openUrl);
							intent.putExtra("sendUrl", sendUrl);
							mActivity.startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, "cannot save the ad page", e);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						Log.e(TAG, "ad page failed: " + error);
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e(TAG, "ad request failed: " + error);
			}
		});
	}

	/** Closes the ad screen on show. */
	public void hideTrinitiAD() {
		if (ShowAD.instance != null) {
			ShowAD.instance.finish();
		}
	}
}
