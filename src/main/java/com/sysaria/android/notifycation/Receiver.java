/*
 * Broadcast receiver that turns the intent's "text" extra into a notification with the app name as
 * title and the app icon. Tapping the notification opens MiniWarriorsActivity and dismisses it,
 * and it plays the default sound. Every broadcast posts under the same id, so it replaces the
 * earlier notification instead of adding one.
 */
package com.sysaria.android.notifycation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.trinitigames.mwsg.R;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Notification Receiver", "notifycation  onReceive");
		// The sender must attach extras, because getExtras() returns null without them; if the
		// "text" key is missing, the content text is null.
		String text = intent.getExtras().getString("text");
		Log.e("", context.getPackageName());
		Intent notificationIntent = new Intent(context.getApplicationContext(),
				MiniWarriorsActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP removes
		// any activities above an existing MiniWarriorsActivity in its task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The app_name resource id also serves as the request code; FLAG_UPDATE_CURRENT updates an
		// existing matching PendingIntent with this intent's extras.
		PendingIntent contentIntent = PendingIntent
				.getActivity(context.getApplicationContext(),
						R.string.app_name, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new Notification.Builder(context)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(text)
				.setSmallIcon(R.mipmap.icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
				.build();
		// play the default sound
		noti.defaults = Notification.DEFAULT_SOUND;
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app_name id again serves as the notification id, so this notification replaces the
		// previous one.
		nm.notify(R.string.app_name, noti);

	}
}
