package com.talritia.nativejs;

import android.util.Log;

import com.talritia.nativejs.module.NJModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NativeJS JavaScript engine, which is not rebuilt here. It loads the runtime's
 * native library (stubs/native), keeps the registered modules, hands the life cycle on to them and
 * logs (tag NativeJS) what it is asked to load or run; it runs no script.
 */
public class NativeJS {
	static {
		System.loadLibrary("nativejs");
	}

	private static final String TAG = "NativeJS";

	/** The one script context of the stand-in. */
	public static class JSContext {
		public int getNativePtr() {
			return 1;
		}
	}

	private final JSContext context = new JSContext();
	private final List<NJModule> modules = new ArrayList<NJModule>();

	public void regigsterModule(NJModule module) {
		modules.add(module);
		Log.i(TAG, "register " + module.getClass().getSimpleName());
	}

	public void start() {
		Log.i(TAG, "start");
		for (NJModule module : modules) {
			module.installTo(context);
			module.initJs(context);
		}
	}

	public void pause() {
		Log.i(TAG, "pause");
		for (NJModule module : modules) {
			module.pause();
		}
	}

	public void resume() {
		Log.i(TAG, "resume");
		for (NJModule module : modules) {
			module.resume();
		}
	}

	public void reload() {
		Log.i(TAG, "reload");
		for (NJModule module : modules) {
			module.reset();
			module.initJs(context);
		}
	}

	public void destroy() {
		Log.i(TAG, "destroy");
		for (NJModule module : modules) {
			module.reset();
		}
		modules.clear();
	}

	public void loadURL(String url) {
		Log.i(TAG, "loadURL " + url);
	}

	public void executeScript(String script) {
		Log.i(TAG, "executeScript " + script);
	}
}
