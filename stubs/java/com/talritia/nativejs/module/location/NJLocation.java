package com.talritia.nativejs.module.location;

import com.talritia.nativejs.NativeJS;
import com.talritia.nativejs.module.script.NJScript;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJLocation module: it is registered and does nothing. */
public class NJLocation extends NJModule {
	public NJLocation(NativeJS njs, NJScript script) {}
}
