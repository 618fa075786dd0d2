package com.talritia.nativejs.module.cookie;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJCookie module: it is registered and does nothing. */
public class NJCookie extends NJModule {
	public NJCookie(Activity activity) {}
}
