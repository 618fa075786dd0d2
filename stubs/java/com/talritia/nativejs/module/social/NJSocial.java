package com.talritia.nativejs.module.social;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJSocial module: it is registered and does nothing. */
public class NJSocial extends NJModule {
	public NJSocial(Activity activity) {}
}
