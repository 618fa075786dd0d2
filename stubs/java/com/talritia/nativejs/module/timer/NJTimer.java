package com.talritia.nativejs.module.timer;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJTimer module: it is registered and does nothing. */
public class NJTimer extends NJModule {
	public NJTimer() {}
}
