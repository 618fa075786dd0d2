package com.talritia.nativejs.module.local_notification.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the runtime's alarm receiver: when an alarm goes off it posts a notification whose
 * tap sends Intent_Action_LocalNotification, with the alarm's String[] "data", within this app.
 */
public class AlarmReciever extends BroadcastReceiver {
	private static final String CHANNEL = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] data = intent.getStringArrayExtra("data");
		Intent tap = new Intent("Intent_Action_LocalNotification")
				.setPackage(context.getPackageName())
				.putExtra("data", data);
		PendingIntent content = PendingIntent.getActivity(context, 0, tap,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(
				new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(data == null ? "" : TextUtils.join(" ", data))
				.setContentIntent(content)
				.setAutoCancel(true)
				.build();
		manager.notify(0, notification);
	}
}
