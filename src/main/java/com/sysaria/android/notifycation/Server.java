/*
 * Started service that, on every start request, posts a notification showing the app name and the
 * current epoch milliseconds, with one "mini warriors" action that opens the Alarm activity.
 * Binding returns a LocalBinder that gives in-process callers this service instance. onCreate and
 * onDestroy only defer to the framework.
 */
package com.sysaria.android.notifycation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.trinitigames.mwsg.R;

public class Server extends Service {
	private static final String TAG = "LocalService";
	public static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * getService is package-private, so only classes in this package can reach the Server instance
	 * through the binder.
	 */
	public class LocalBinder extends Binder {
		Server getService() {
			return Server.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		Intent alarmIntent = new Intent(this, Alarm.class);
		// A service has no task of its own, so NEW_TASK is needed for the action to launch Alarm.
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and no flags, repeated starts get back the same matching
		// PendingIntent unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				alarmIntent, 0);
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.icon);
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText("is time " + System.currentTimeMillis());
		builder.setTicker("new message");
		builder.addAction(R.mipmap.icon, "mini warriors", contentIntent);
		builder.setWhen(System.currentTimeMillis());

		// The fixed NOTIFICATION_ID means each start replaces the earlier notification; only its
		// time text changes.
		nm.notify(NOTIFICATION_ID, builder.build());

		Log.e("Notification Receiver", "nothing to do  onReceive");

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
