/*
 * Holds the outcome of one API call: whether a connection was made, and the parsed JSON reply.
 * Each typed getter swallows every exception, so a missing key, a wrong type or a null response
 * gives null, or 0 for getInt.
 */
package com.talritia.herlock.debug;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResult {
  private Boolean isConnected = false;
  private JSONObject response = null;

  public Boolean isConnected() {
    return isConnected;
  }

  public void setIsConnected(Boolean isConnected) {
    this.isConnected = isConnected;
  }

  public JSONObject getResponse() {
    return response;
  }

  public JSONArray getJSONArray(String key) {
    JSONArray json = null;
    try {
      json = this.response.getJSONArray(key);
    } catch (Exception e) {}
    return json;
  }

  public String getString(String key) {
    String str = null;
    try {
      str = this.response.getString(key);
    } catch (Exception e) {}
    return str;
  }

  public int getInt(String key) {
    int value = 0;
    try {
      value = this.response.getInt(key);
    } catch (Exception e) {}
    return value;
  }

  public void setResponse(JSONObject response) {
    this.response = response;
  }

  /**
   * Both fields must match: status_message exactly "Success" and status_code 200. A null response,
   * or either field missing, gives false.
   */
  public boolean isSuccess() {
    boolean success = false;
    if (this.response != null) {
      try {
        if (this.response.getString("status_message").equals("Success")) {
          if (this.response.getInt("status_code") == 200) {
            success = true;
          }
        }
      } catch (Exception e) {}
    }
    return success;
  }
}
