package com.talritia.nativejs.module.view;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJView module: it is registered and does nothing. */
public class NJView extends NJModule {
	public NJView(Activity activity) {}
}
