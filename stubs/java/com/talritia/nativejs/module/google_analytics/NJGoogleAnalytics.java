package com.talritia.nativejs.module.google_analytics;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJGoogleAnalytics module: it is registered and does nothing. */
public class NJGoogleAnalytics extends NJModule {
	public NJGoogleAnalytics(Activity activity) {}
}
