/*
 * Sends ApiPut and ApiGet requests through ApiRequest.execute to the server started before each
 * test and stopped after it. The first test stores a score whose name is non-ASCII and holds "&",
 * then reads it back, so the form and query encodings must round-trip. The second clears the
 * static API key by reflection after setup and expects execute() to return null for the refused
 * request.
 */
package com.talritia.mbaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talritia.herlock.debug.Device;
import com.talritia.herlock.debug.SplashActivity;
import com.talritia.mbaas.api.method.ApiGet;
import com.talritia.mbaas.api.method.ApiPut;
import com.talritia.stub.ProjectServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
  private ProjectServer server;

  @Before
  public void startServer() throws Exception {
    server = Device.startServer();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void getReturnsWhatPutStored() throws Exception {
    Robolectric.setupActivity(SplashActivity.class); // initializes the client, as the app does
    ApiPut put = new ApiPut();
    put.setApiPath("scores/alice");
    put.addParameter("name", "アリス & co");
    put.addParameter("score", "42");
    // The PUT's answer must echo the stored score under "response".
    assertEquals("42", put.execute().getJSONObject("response").getString("score"));

    ApiGet get = new ApiGet();
    get.setApiPath("scores/alice");
    JSONObject answer = get.execute();
    assertEquals("Success", answer.getString("status_message"));
    assertEquals("アリス & co", answer.getJSONObject("response").getString("name"));
  }

  @Test
  public void requestWithoutKeyIsRefused() {
    Robolectric.setupActivity(SplashActivity.class);
    // Cleared after setup, so the request goes out without a usable key.
    ReflectionHelpers.setStaticField(HerlockBackend.class, "apiKey", null);
    ApiPut put = new ApiPut();
    put.setApiPath("scores/bob");
    put.addParameter("score", "1");
    assertNull(put.execute());
  }
}
