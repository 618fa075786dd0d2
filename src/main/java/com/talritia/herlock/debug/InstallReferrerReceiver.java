package com.talritia.herlock.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null && !referrer.isEmpty()) {
			Class<?> main = null;
			try {
				
				ClassLoader classLoader = context.getClassLoader();
				
				// The class is loaded by name as <package>.DebugActivity. NEW_TASK is needed
				// because a receiver context has no task. A missing or empty referrer is ignored.
				main = classLoader.loadClass(context.getPackageName() + ".DebugActivity");
				intent.setClass(context, main);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				
				e.printStackTrace();
			}

		}

	}

}
