package com.talritia.nativejs.module.socket;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJSocket module: it is registered and does nothing. */
public class NJSocket extends NJModule {
	public NJSocket(Activity activity) {}
}
