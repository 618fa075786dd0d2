package com.talritia.nativejs.module.script;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJScript module: it is registered and does nothing. */
public class NJScript extends NJModule {
	public NJScript(Activity activity) {}
}
