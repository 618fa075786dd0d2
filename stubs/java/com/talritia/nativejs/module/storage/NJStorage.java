package com.talritia.nativejs.module.storage;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJStorage module: it is registered and does nothing. */
public class NJStorage extends NJModule {
	public NJStorage(Activity activity) {}
}
