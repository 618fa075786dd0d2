/*
 * Walks the app screen by screen: run() starts at SplashActivity and feeds each intent show()
 * returns back into it until one returns null, stopping the server in finally. On LoginActivity
 * show() signs in once as app.user and follows the dashboard URL through the WebView client; on
 * DebugActivity it prints the loadURL lines and ends; on any other screen it waits for a dialog or
 * a started activity and, if the dialog lists app.project, picks it.
 */
package com.talritia.herlock.debug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.talritia.stub.ProjectServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): starts the server stand-in and runs SplashActivity under
 * Robolectric, the device stand-in, printing what each screen shows. -Dapp.user signs in through
 * the login form as the login page would; -Dapp.project picks that project from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Not final: set to null after one sign-in, so a later visit to LoginActivity ends the walk
   * instead of signing in again.
   */
  private String user = System.getProperty("app.user");
  private final String project = System.getProperty("app.project");

  @Test
  public void run() throws Exception {
    ProjectServer server = Device.startServer();
    try {
      Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
      while (next != null) {
        next = show(next);
      }
    } finally {
      server.stop();
    }
  }

  /** Runs the activity that intent names and returns what it starts next, or null. */
  private Intent show(Intent intent) throws Exception {
    // The intent must name its component; an intent without one fails here.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    String name = type.getSimpleName();
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    if (activity instanceof LoginActivity) {
      WebView webView = activity.findViewById(R.id.loginWebView);
      System.out.println(name + ": WebView shows " + shadowOf(webView).getLastLoadedUrl());
      if (user == null) {
        return null;
      }
      String dashboard = Device.signIn(user);
      System.out.println(name + ": signing in as " + user + (dashboard == null ? ": refused" : ", on to " + dashboard));
      user = null;
      // The walk goes on only when the client overrides the dashboard URL, which is where
      // LoginActivity starts the next screen.
      if (dashboard == null || !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, dashboard)) {
        return null;
      }
    } else if (activity instanceof DebugActivity) {
      // getLogsForTag does not clear the log, so every loadURL logged during this run is printed.
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeJS")) {
        if (item.msg.startsWith("loadURL")) {
          System.out.println(name + ": runtime " + item.msg);
        }
      }
      return null;
    } else {
      Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
          || shadowOf(activity).peekNextStartedActivity() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      if (dialog != null) {
        // A dialog with no list view has no items, so only its title is printed and pick is -1,
        // ending the walk; with items [hello, puzzle] and app.project puzzle, pick is 1.
        CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
        System.out.println(name + ": dialog \"" + shadowOf(dialog).getTitle() + "\""
            + (items == null ? "" : " " + Arrays.toString(items)));
        int pick = items == null ? -1 : Arrays.asList(items).indexOf(project);
        if (pick < 0) {
          return null;
        }
        System.out.println(name + ": picks " + project);
        shadowOf(dialog).clickOnItem(pick);
      }
    }
    Intent next = shadowOf(activity).getNextStartedActivity();
    // substring(1) drops the leading dot of a short class name, so ".SplashActivity" prints as
    // "SplashActivity".
    System.out.println(name + " -> " + next.getComponent().getShortClassName().substring(1));
    return next;
  }
}
