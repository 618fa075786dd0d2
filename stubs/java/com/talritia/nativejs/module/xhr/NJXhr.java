package com.talritia.nativejs.module.xhr;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJXhr module: it is registered and does nothing. */
public class NJXhr extends NJModule {
	public NJXhr(Activity activity) {}
}
