package com.talritia.nativejs.module.sound;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJSound module: it is registered and does nothing. */
public class NJSound extends NJModule {
	public NJSound(Activity activity) {}
}
