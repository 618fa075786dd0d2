/*
 * Supplies the PUT variant for the inherited ApiRequest flow, sent to getApiUrl(null) and carrying
 * the body built by createRequestEntity().
 */
package com.talritia.mbaas.api.method;

import com.talritia.mbaas.api.ApiRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public class ApiPut extends ApiRequest {
	@Override
	protected HttpRequestBase createRequestBase() throws UnsupportedEncodingException {
		HttpPut httpPut = new HttpPut(getApiUrl(null));
		httpPut.setEntity(createRequestEntity());
		return httpPut;
	}
}
