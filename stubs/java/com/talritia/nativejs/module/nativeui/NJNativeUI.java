package com.talritia.nativejs.module.nativeui;

import android.app.Activity;
import com.talritia.nativejs.module.view.NJView;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJNativeUI module: it is registered and does nothing. */
public class NJNativeUI extends NJModule {
	public NJNativeUI(Activity activity, NJView view) {}
}
