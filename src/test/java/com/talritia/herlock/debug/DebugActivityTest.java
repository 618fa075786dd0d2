/*
 * Drives DebugActivity under Robolectric and checks what it hands on to the script runtime by
 * reading the log lines written under the tags NativeJS and NJApp: module registration and start
 * order, life cycle events, intents, notification taps, install referrers, hardware keys, menu and
 * memory events, and the native-facing methods of NJApp. runtime() reads and clears ShadowLog
 * together, so each assertion sees only the lines written since the previous call, and open()
 * calls it once to drop the start-up lines. Tests reach the activity's NJApp through its private
 * field by reflection and call its methods directly.
 */
package com.talritia.herlock.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.talritia.nativejs.module.app.NJApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
  /**
   * The URL the runtime is expected to load for the "user" extra u1 and the "project" extra p2.
   */
  private static final String P2 = "http://localhost:18080/projects/u1/p2/index.html";

  /** What reached the runtime stand-in (NativeJS) and NJApp's native stand-in since the last call. */
  private static List<String> runtime() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.tag.equals("NativeJS") || item.tag.equals("NJApp")) {
        // Drops the first number after a native... call name, so "nativeNotifyChangeState 5 0"
        // becomes "nativeNotifyChangeState 0" and "nativeReset 5" becomes "nativeReset " with its
        // trailing space kept, which is why expected lines such as "nativeReset " end in a space.
        lines.add(item.msg.replaceFirst("^(native\\w+) \\d+ ?", "$1 "));
      }
    }
    // Clearing here makes a second call with no new activity return an empty list.
    ShadowLog.clear();
    return lines;
  }

  private static Intent project(String user, String project) {
    // Carries only extras and no data URI; intentsOpenUrlOrLoadProject shows that a data URI turns
    // the same intent into an open-URL notice instead of a project load.
    return new Intent(Intent.ACTION_VIEW).putExtra("user", user).putExtra("project", project);
  }

  private static ActivityController<DebugActivity> open(Intent intent) {
    // setup() runs create, start, resume and the visible step, so the log already holds the
    // registration, start and loadURL lines that runtime() then discards.
    ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class, intent).setup();
    runtime();
    return controller;
  }

  private static NJApp app(DebugActivity activity) throws Exception {
    // Looked up by the name "app", so renaming that field in DebugActivity breaks every test that
    // calls app().
    Field field = DebugActivity.class.getDeclaredField("app");
    field.setAccessible(true);
    return (NJApp) field.get(activity);
  }

  @Test
  public void opensProjectAfterRegisteringModulesAndStarting() {
    ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class, project("u1", "p2"));
    controller.setup();
    List<String> lines = runtime();
    // Exactly 19 registrations are expected, with NJDevTools directly before "start" and the
    // project URL loaded three lines after "start"; adding, removing or reordering modules, or
    // logging between start and loadURL, moves these indexes.
    assertEquals(19, lines.stream().filter(line -> line.startsWith("register ")).count());
    assertEquals("register NJDevTools", lines.get(lines.indexOf("start") - 1));
    assertEquals(lines.indexOf("start") + 3, lines.indexOf("loadURL " + P2));
    // The foreground notice, resume and state 0 must appear after setup, in any order.
    assertTrue(lines.containsAll(List.of("nativeNotifyEnterForeground ", "resume", "nativeNotifyChangeState 0")));

    controller.pause().stop();
    // Pause then stop must give exactly these three lines in this order.
    assertEquals(List.of("pause", "nativeNotifyChangeState 1", "nativeNotifyEnterBackground "), runtime());
  }

  @Test
  public void logoutClearsCookiesAndChosenProjectLoadsOnReturn() throws Exception {
    ActivityController<DebugActivity> controller = open(project("u1", "p2"));
    DebugActivity activity = controller.get();
    CookieManager.getInstance().setCookie("http://localhost:18080/", "session=abc");
    // A "logout" message from the script must clear the server's cookie and start SplashActivity.
    app(activity).recieveMessage_native("logout", 0);
    assertNull(CookieManager.getInstance().getCookie("http://localhost:18080/"));
    Intent splash = shadowOf(activity).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

    controller.pause().stop();
    // Both intents arrive while the activity is stopped; runtime() then drops what they logged, so
    // the check below sees only what restart and resume write, where the later project u2/p3 must
    // be loaded.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open")));
    controller.newIntent(project("u2", "p3"));
    runtime();
    controller.restart().resume();
    assertTrue(runtime().contains("loadURL http://localhost:18080/projects/u2/p3/index.html"));
  }

  @Test
  public void changeProjectKeepsCookiesAndOtherMessagesDoNothing() throws Exception {
    DebugActivity activity = open(project("u1", "p2")).get();
    CookieManager.getInstance().setCookie("http://localhost:18080/", "session=abc");
    // A message the activity does not handle starts nothing; changeProject then starts
    // SplashActivity like logout but must leave the cookie in place.
    app(activity).recieveMessage_native("hello", 0);
    assertNull(shadowOf(activity).getNextStartedActivity());
    app(activity).recieveMessage_native("changeProject", 0);
    assertEquals("session=abc", CookieManager.getInstance().getCookie("http://localhost:18080/"));
    assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void intentsOpenUrlOrLoadProject() {
    ActivityController<DebugActivity> controller = open(project("u1", "p2"));
    // Same extras as the opening intent plus a data URI: the only expected line is the open-URL
    // notice, so no project load happens.
    controller.newIntent(project("u1", "p2").setData(Uri.parse("myapp://open?x=1")));
    assertEquals(List.of("nativeNotifyHandleOpenURL myapp://open?x=1"), runtime());
    // An action other than ACTION_VIEW with both extras still loads the project, while an intent
    // missing the project extra produces no line at all.
    controller.newIntent(new Intent("other").putExtra("user", "u1").putExtra("project", "p2"));
    assertEquals(List.of("loadURL " + P2), runtime());
    controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("user", "u1"));
    assertEquals(List.of(), runtime());
  }

  @Test
  public void notificationTapReachesScript() throws Exception {
    ActivityController<DebugActivity> controller = open(project("u1", "p2"));
    Context context = RuntimeEnvironment.getApplication();
    // The "data" array {"a", "b"} travels through the notification's content intent and must reach
    // the script joined as "a,b".
    Intent alarm = new Intent(context, LocalNotificationReciever.class).putExtra("data", new String[] {"a", "b"});
    new LocalNotificationReciever().onReceive(context, alarm);
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);

    notification.contentIntent.send();
    Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The tap intent is checked by resolving it through the package manager, which passes whether
    // it names DebugActivity directly or reaches it through an intent filter.
    assertEquals(DebugActivity.class.getName(),
        context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    controller.newIntent(tap);
    assertEquals(List.of("nativeNotifyReceiveNotification a,b"), runtime());
  }

  @Test
  public void installReferrerReachesScriptQuoted() {
    ActivityController<DebugActivity> controller = open(project("u1", "p2"));
    Context context = RuntimeEnvironment.getApplication();
    // The referrer holds double quotes, which the expected message carries escaped as \" inside
    // its JSON value.
    Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=\"x\"");
    new InstallReferrerReceiver().onReceive(context, broadcast);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());

    controller.newIntent(started);
    assertEquals(List.of("nativeSendMessage -1 {\"type\":\"install_referrer\", \"value\":\"utm_source=\\\"x\\\"\"}"), runtime());
  }

  @Test
  public void hardwareKeysReachScript() {
    DebugActivity activity = open(project("u1", "p2")).get();
    // dispatchKeyEvent must return false for DPAD up and for A; only the up press and the back
    // release produce lines, and the A key none.
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    assertEquals(List.of("nativeNotifyHardwareButtonAction press up", "nativeNotifyHardwareButtonAction release back"),
        runtime());
  }

  @Test
  public void reloadMenuAndLowMemoryReachRuntime() {
    DebugActivity activity = open(project("u1", "p2")).get();
    // Menu item 2 is expected to reload the runtime and onLowMemory to run app.gc() as script; the
    // order of the lines is not checked.
    shadowOf(activity).clickMenuItem(2);
    activity.onLowMemory();
    List<String> lines = runtime();
    assertTrue(lines.containsAll(List.of("reload", "nativeReset ", "executeScript app.gc()")));
  }

  @Test
  public void nativeMethodsRunOnDevice() throws Exception {
    DebugActivity activity = open(project("u1", "p2")).get();
    NJApp app = app(activity);
    assertEquals(Locale.getDefault().getLanguage(), app.getLanguage_native());
    assertEquals("1", app.getVersion_native());
    assertEquals("1.0", app.getBuildVersion_native());
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // The type name is set by reflection on NetworkInfo, and getActiveNetworkName_native must
    // return that value.
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    assertEquals("WIFI", app.getActiveNetworkName_native());
    assertEquals(ConnectivityManager.TYPE_WIFI, app.getActiveNetwork_native());
    // With no active network the name must be null and the type -1.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertNull(app.getActiveNetworkName_native());
    assertEquals(-1, app.getActiveNetwork_native());
    assertTrue(app.getActiveNetworkIP_native() != null);
    long[] memory = app.getMemoryInfo_native();
    // memory[0] must be positive and no larger than memory[1].
    assertTrue(memory[0] > 0 && memory[0] <= memory[1]);
    app.setClipboardText_native("copied");
    assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

    assertTrue(app.openURL_native("http://localhost:18080/"));
    assertEquals("http://localhost:18080/", shadowOf(activity).getNextStartedActivity().getDataString());
    // With checkActivities(true) Robolectric throws for an intent no activity resolves, and
    // openURL_native must then return false instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    assertFalse(app.openURL_native("nothing-handles-this:x"));

    app.finish_native();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void windowFlagSettersSkipEqualValues() throws Exception {
    Activity activity = open(project("u1", "p2")).get();
    NJApp app = app((DebugActivity) activity);
    int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    // Starting from the activity's window, these calls must clear fullscreen and set
    // keep-screen-on, and the getters then report 1 and 0.
    app.setStatusBarEnabled_native(true);
    app.setSleepModeEnabled_native(false);
    assertEquals(0, flags(activity) & fullscreen);
    assertEquals(keepOn, flags(activity) & keepOn);
    assertArrayEquals(new int[] {1, 0}, new int[] {app.getStatusBarEnabled_native(), app.getSleepModeEnabled_native()});

    // The flags are changed directly on the window; calling the setters again with the same values
    // must leave them changed, so a setter skips a value equal to the one it last applied.
    activity.getWindow().addFlags(fullscreen);
    activity.getWindow().clearFlags(keepOn);
    app.setStatusBarEnabled_native(true);
    app.setSleepModeEnabled_native(false);
    assertEquals(fullscreen, flags(activity) & fullscreen);
    assertEquals(0, flags(activity) & keepOn);
  }

  private static int flags(Activity activity) {
    return activity.getWindow().getAttributes().flags;
  }
}
