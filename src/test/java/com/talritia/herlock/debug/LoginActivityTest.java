/*
 * Checks LoginActivity under Robolectric: it loads login_url into its WebView with password saving
 * off, lets the WebView handle the login page itself, and on the dashboard URL starts
 * SplashActivity, finishes and keeps the session cookie. Back and menu actions are checked through
 * ShadowWebView's goBack and reload counters against a history the test builds.
 */
package com.talritia.herlock.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talritia.stub.ProjectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  @Test
  public void signingInReachesDashboardAndOpensSplash() throws Exception {
    LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
    WebView webView = login.findViewById(R.id.loginWebView);
    WebViewClient client = shadowOf(webView).getWebViewClient();
    String loginUrl = login.getString(R.string.login_url);
    assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());
    assertFalse(webView.getSettings().getSavePassword());
    // Returning false leaves the login page to the WebView.
    assertFalse(client.shouldOverrideUrlLoading(webView, loginUrl));

    // The server runs only around the sign-in post and is stopped in finally, so a failing sign-in
    // does not leave its port bound.
    ProjectServer server = Device.startServer();
    String next;
    try {
      next = Device.signIn("alice");
    } finally {
      server.stop();
    }
    assertEquals(login.getString(R.string.dashboard_url), next);
    // Overriding the dashboard URL is what starts SplashActivity and finishes the login screen.
    assertTrue(client.shouldOverrideUrlLoading(webView, next));
    Intent splash = shadowOf(login).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    assertTrue(login.isFinishing());
    assertNotNull(CookieManager.getInstance().getCookie(login.getString(R.string.api_url)));
  }

  @Test
  public void backAndMenuStepOrReloadTheWebHistory() {
    LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
    WebView webView = login.findViewById(R.id.loginWebView);
    ShadowWebView shadow = shadowOf(webView);
    login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // With an empty history back must not call goBack.
    assertEquals(0, shadow.getGoBackInvocations());

    // Two entries make going back possible: back counts one goBack, a third entry plus menu_back
    // counts the second, and menu_reload counts one reload.
    shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
    shadow.pushEntryToHistory("http://localhost:18080/login?second");
    login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadow.getGoBackInvocations());
    shadow.pushEntryToHistory("http://localhost:18080/login?third");
    shadowOf(login).clickMenuItem(R.id.menu_back);
    assertEquals(2, shadow.getGoBackInvocations());
    shadowOf(login).clickMenuItem(R.id.menu_reload);
    assertEquals(1, shadow.getReloadInvocations());
  }
}
