/*
 * Activity that only writes an error-level log line when created and shows no layout; the action
 * button on the Server notification opens it.
 */
package com.sysaria.android.notifycation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Alarm extends Activity {
	public static final int NOTIFICATION_ID = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Alarm Notification Receiver", "Alarm notifycation  onReceive");
	}

}
