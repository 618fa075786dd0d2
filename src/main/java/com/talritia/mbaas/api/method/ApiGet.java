/*
 * Supplies the GET variant for the inherited ApiRequest flow, built on the URL from getApiUrl().
 */
package com.talritia.mbaas.api.method;

import com.talritia.mbaas.api.ApiRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class ApiGet extends ApiRequest {
	@Override
	protected HttpRequestBase createRequestBase() throws UnsupportedEncodingException {
		return new HttpGet(getApiUrl());
	}
}
