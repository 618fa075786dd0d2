package com.talritia.herlock.debug;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import com.talritia.stub.ProjectServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the start command share: the server stand-in and a user's steps. */
public class Device {
  /** The server stand-in on the port that api_url names, serving stubs/data. */
  public static ProjectServer startServer() throws IOException {
    Context context = RuntimeEnvironment.getApplication();
    int port = Uri.parse(context.getString(R.string.api_url)).getPort();
    return new ProjectServer(port, new File("stubs/data"));
  }

  /**
   * Posts the login form as the login page would and keeps the session cookie in CookieManager.
   * Returns the URL it is sent on to, or null when the user is refused.
   */
  public static String signIn(String user) throws IOException {
    String loginUrl = RuntimeEnvironment.getApplication().getString(R.string.login_url);
    HttpURLConnection connection = (HttpURLConnection) new URL(loginUrl).openConnection();
    connection.setInstanceFollowRedirects(false);
    connection.setDoOutput(true);
    connection.getOutputStream().write(("user=" + URLEncoder.encode(user, "UTF-8")).getBytes("UTF-8"));
    String cookie = connection.getHeaderField("Set-Cookie");
    String location = connection.getHeaderField("Location");
    if (cookie != null) {
      CookieManager.getInstance().setCookie(loginUrl, cookie);
    }
    return location == null ? null : new URL(new URL(loginUrl), location).toString();
  }

  /** Runs the main looper until done holds, as the API calls answer on another thread. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
      Thread.sleep(10);
    }
    fail("timed out");
  }
}
