/*
 * Creates the CookieSyncManager singleton at process start and starts syncing; the activities
 * later stop and flush it.
 */
package com.talritia.herlock.debug;

import android.app.Application;
import android.webkit.CookieSyncManager;

public class DebugApplication extends Application {
	@Override  
	public void onCreate() {
		super.onCreate();

		// cookie関連の設定
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieSyncManager.getInstance().startSync();

	}
}
