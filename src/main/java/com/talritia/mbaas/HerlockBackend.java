package com.talritia.mbaas;

import android.content.Context;

/**
 * Keeps what the backend requests need: the API key (string herlock_baas_api_key) and the
 * backend's base URL (string herlock_baas_url), both looked up by name in the app's resources.
 */
public class HerlockBackend {
	private static String apiKey;
	private static String baseUrl;

	public static void initialize(Context context) {
		apiKey = getString(context, "herlock_baas_api_key");
		baseUrl = getString(context, "herlock_baas_url");
	}

	private static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id);
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}
}
