package com.talritia.nativejs.module.devtools;

import android.app.Activity;
import com.talritia.nativejs.NativeJS;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJDevTools module: it is registered and does nothing. */
public class NJDevTools extends NJModule {
	public NJDevTools(NativeJS njs, Activity activity, String debugger) {}
}
