package com.talritia.nativejs.module;

import com.talritia.nativejs.NativeJS;

/**
 * Stand-in for the runtime's module base: it keeps the native peer's pointer, and each life cycle
 * step does nothing unless a module overrides it.
 */
public abstract class NJModule {
	private int nativePtr;

	public int getNativePtr() {
		return nativePtr;
	}

	public void setNativePtr(int nativePtr) {
		this.nativePtr = nativePtr;
	}

	public void installTo(NativeJS.JSContext ctx) {}

	public void initJs(NativeJS.JSContext ctx) {}

	public void reset() {}

	public void pause() {}

	public void resume() {}
}
