package com.talritia.nativejs.module.console;

import com.talritia.nativejs.module.NJModule;

/** Stand-in for the runtime's NJConsole module: it is registered and does nothing. */
public class NJConsole extends NJModule {
	public NJConsole() {}
}
