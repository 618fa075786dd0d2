/*
 * Performs one HTTP GET to a URL, sending the WebView's cookies for that URL and an
 * X-Requested-With header, and turns a 200 reply body into a JSONObject inside an ApiResult.
 * requestApi does the blocking work and can be called directly. As an AsyncTask, doInBackground
 * runs it on a worker thread with the first argument as the URL, and onPostExecute passes the
 * result to the Listener on the UI thread.
 */
package com.talritia.herlock.debug;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiRequest extends AsyncTask<String,Integer,ApiResult>   {
  private Listener listener;
  
  public abstract static class Listener {
    public abstract void onApiResult(ApiResult apiResult);
  }
  
  public static ApiResult requestApi(String url) {
    ApiResult apiResult = new ApiResult();
    DefaultHttpClient httpClient = new DefaultHttpClient();
    
    HttpParams params = httpClient.getParams();
    // Both connecting and reading give up after 5000 ms, which surfaces as an exception below.
    HttpConnectionParams.setConnectionTimeout(params, 5000); // 接続のタイムアウト
    HttpConnectionParams.setSoTimeout(params, 5000);  // データ取得のタイムアウト
    
    HttpGet getRequest = new HttpGet(url);
    String cookie = CookieManager.getInstance().getCookie(url);
    getRequest.addHeader("Cookie", cookie);
    getRequest.addHeader("X-Requested-With", "XMLHttpRequest");
    
    HttpResponse response = null;
    try {
      response = httpClient.execute(getRequest);
      // A transport failure marks the result as not connected, while any other exception still
      // counts as connected. In both cases response stays null, so the parsed JSON is null.
      apiResult.setIsConnected(true);
    } catch (IOException e) {
      Log.e("ApiResult", e.getMessage());
      apiResult.setIsConnected(false);
    } catch (Exception e) {
      Log.e("ApiResult", e.getMessage());
      apiResult.setIsConnected(true);
    } finally {
      // Runs even after an exception, so the result always has its response set: null unless a 200
      // reply parsed.
      JSONObject json = parseApiResponse(response);
      apiResult.setResponse(json);
      httpClient.getConnectionManager().shutdown();
    }
    
    return apiResult;
  }
  
  public static JSONObject parseApiResponse(HttpResponse response) {
    JSONObject json = null;
    // A null response, any status other than 200, an unreadable body or a body that is not a JSON
    // object all yield null.
    if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
      HttpEntity entity = response.getEntity();
      String body;
      try {
        body = EntityUtils.toString(entity);
        json = new JSONObject(body);
      } catch (Exception e) {
        Log.e("json", e.getMessage());
      }
    }
    
    return json;
  }
  
  public ApiRequest(Listener listener) {
    this.listener = listener;
  }
  
  @Override
  protected ApiResult doInBackground(String... url) {
    return requestApi(url[0]);
  }
  
  @Override
  protected void onPostExecute(ApiResult apiResult) {
    this.listener.onApiResult(apiResult);
    // Cleared after delivery, so the listener is called once and not held afterwards.
    this.listener = null;
  }
}
