package com.talritia.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the runtime's stopwatch: swEnd logs the milliseconds since swStart of that name. */
public class DebugUtil {
	private static final Map<String, Long> starts = new HashMap<String, Long>();

	public static void swStart(String name) {
		starts.put(name, System.currentTimeMillis());
	}

	public static void swEnd(String name) {
		Long start = starts.remove(name);
		if (start != null) {
			Log.d("DebugUtil", name + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
