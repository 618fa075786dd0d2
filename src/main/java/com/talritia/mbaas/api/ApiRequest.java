package com.talritia.mbaas.api;

import android.util.Log;

import com.talritia.mbaas.HerlockBackend;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One backend call: the API path and its parameters. Subclasses build the HTTP request; execute()
 * sends it with the API key that HerlockBackend.initialize kept.
 */
public abstract class ApiRequest {
	private static final String API_KEY_HEADER = "X-Herlock-Api-Key";

	private String apiPath = "";
	private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public void addParameter(String name, String value) {
		parameters.add(new BasicNameValuePair(name, value));
	}

	protected abstract HttpRequestBase createRequestBase() throws UnsupportedEncodingException;

	/** The base URL and path, plus "?" and the query when it is not null. */
	protected String getApiUrl(String query) {
		String url = HerlockBackend.getBaseUrl() + apiPath;
		return query == null ? url : url + "?" + query;
	}

	/** The URL with the parameters URL-encoded as its query. */
	protected String getApiUrl() {
		return getApiUrl(URLEncodedUtils.format(parameters, "UTF-8"));
	}

	/** The parameters form-encoded in UTF-8. */
	protected HttpEntity createRequestEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}

	/**
	 * Blocks until the backend answers. Null when not connected, refused or the answer is not
	 * JSON.
	 */
	public JSONObject execute() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			HttpRequestBase request = createRequestBase();
			request.addHeader(API_KEY_HEADER, HerlockBackend.getApiKey());
			response = client.execute(request);
		} catch (Exception e) {
			Log.e("ApiRequest", String.valueOf(e.getMessage()));
		}
		JSONObject json = com.talritia.herlock.debug.ApiRequest.parseApiResponse(response);
		client.getConnectionManager().shutdown();
		return json;
	}
}
