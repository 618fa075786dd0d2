package com.talritia.nativejs.module.local_notification;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJLocalNotification module: it is registered and does nothing. */
public class NJLocalNotification extends NJModule {
	public NJLocalNotification(Activity activity) {}
}
