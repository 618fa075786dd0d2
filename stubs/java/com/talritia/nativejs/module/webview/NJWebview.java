package com.talritia.nativejs.module.webview;

import android.app.Activity;
import com.talritia.nativejs.NativeJS;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJWebview module: it is registered and does nothing. */
public class NJWebview extends NJModule {
	public NJWebview(Activity activity, NativeJS njs) {}
}
