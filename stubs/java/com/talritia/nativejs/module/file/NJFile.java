package com.talritia.nativejs.module.file;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJFile module: it is registered and does nothing. */
public class NJFile extends NJModule {
	public NJFile(Activity activity) {}
}
