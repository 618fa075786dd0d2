package com.talritia.nativejs.module.sensor;

import android.app.Activity;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJSensor module: it is registered and does nothing. */
public class NJSensor extends NJModule {
	public NJSensor(Activity activity) {}
}
