/*
 * Hosts a NativeJS runtime on a GL view and loads a user's project into it from a URL template
 * filled with the user and project from the launching intent. onCreate registers the native
 * modules, installs a message hook and starts the runtime. The lifecycle callbacks then forward
 * resume, pause, foreground, background, low memory and hardware keys to the runtime or its app
 * module. A "changeProject" or "logout" message opens SplashActivity to pick a project, and
 * isSelectProject and selectedProject carry that choice back for onResume to load.
 */
package com.talritia.herlock.debug;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.json.JSONObject;

import com.talritia.nativejs.NativeJS;
import com.talritia.nativejs.module.app.NJApp;
import com.talritia.nativejs.module.console.NJConsole;
import com.talritia.nativejs.module.cookie.NJCookie;
import com.talritia.nativejs.module.devtools.NJDevTools;
import com.talritia.nativejs.module.file.NJFile;
import com.talritia.nativejs.module.google_analytics.NJGoogleAnalytics;
import com.talritia.nativejs.module.local_notification.NJLocalNotification;
import com.talritia.nativejs.module.location.NJLocation;
import com.talritia.nativejs.module.nativeui.NJNativeUI;
import com.talritia.nativejs.module.script.NJScript;
import com.talritia.nativejs.module.sensor.NJSensor;
import com.talritia.nativejs.module.social.NJSocial;
import com.talritia.nativejs.module.socket.NJSocket;
import com.talritia.nativejs.module.sound.NJSound;
import com.talritia.nativejs.module.storage.NJStorage;
import com.talritia.nativejs.module.timer.NJTimer;
import com.talritia.nativejs.module.view.NJGL2View;
import com.talritia.nativejs.module.view.NJView;
import com.talritia.nativejs.module.view.NJViewActivity;
import com.talritia.nativejs.module.webview.NJWebview;
import com.talritia.nativejs.module.xhr.NJXhr;
import com.talritia.util.DebugUtil;

public class DebugActivity extends NJViewActivity {
  
  /**
   * Item id for the single options menu entry, matched again in onOptionsItemSelected.
   */
  private static final int MENU_RELOAD = 2;
  
  /**
   * Project URL template from resources, in which loadUserProject substitutes [user] and
   * [project].
   */
  private String url;
  
  /**
   * These two messages from the app module send the user back to project selection; the logout one
   * also clears cookies first.
   */
  private static String MESSAGE_CHANGE_PROJECT = "changeProject";
  private static String MESSAGE_CHANGE_USER = "logout";
  
  private NativeJS njs;
  
  /**
   * True from gotoProjectSelect until loadUserProject runs. While it is set, onNewIntent only
   * stores a chosen project and onResume reloads from the intent.
   */
  protected boolean isSelectProject = false;
  
  @Override
  public NJGL2View createView() {
    return new NJGL2View(this);
  }
  
  private NJApp app;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so the template is ready; the resource is looked up by name at
    // run time.
    int urlID = getResources().getIdentifier("project_base_url", "string", getPackageName());
    url = getString(urlID);
    
    // Window flags are set before super.onCreate, which builds the view.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    njs = new NativeJS();
    
    NJScript njscript;
    // The script module is kept because NJLocation needs it, and the view is kept for NJNativeUI,
    // so each must be created before the module that takes it.
    njscript = new NJScript(this);
    njs.regigsterModule(njscript);
    
    njs.regigsterModule(new NJConsole());
    njs.regigsterModule(new NJTimer());
    njs.regigsterModule(app = new NJApp(this));
    
    njs.regigsterModule(new NJLocation(njs, njscript));
    
    NJView view;
    njs.regigsterModule(view = new NJView(this));
    njs.regigsterModule(new NJXhr(this));
    njs.regigsterModule(new NJSound(this));
    njs.regigsterModule(new NJSocket(this));
    njs.regigsterModule(new NJFile(this));
    njs.regigsterModule(new NJStorage(this));
    njs.regigsterModule(new NJNativeUI(this, view));
    njs.regigsterModule(new NJLocalNotification(this));
    njs.regigsterModule(new NJGoogleAnalytics(this));
    njs.regigsterModule(new NJSensor(this));
    njs.regigsterModule(new NJWebview(this, njs));
    njs.regigsterModule(new NJCookie(this));
    njs.regigsterModule(new NJSocial(this));

    // The devtools module receives the text of the debugger_base64 string resource, looked up by
    // name.
    int debuggerId = getResources().getIdentifier("debugger_base64", "string", getPackageName());
    String devtools = getString(debuggerId);
    njs.regigsterModule(new NJDevTools(njs, this, devtools));
    
    app.setMessageReciever(new NJApp.MessageReciever() {
      
      @Override
      public void onMessage(String message, int recieverId) {
        // Other messages are ignored. For "logout", persistent and session cookies are removed and
        // flushed before the select screen opens.
        if (MESSAGE_CHANGE_PROJECT.equals(message) || MESSAGE_CHANGE_USER.equals(message) ) {
          if (MESSAGE_CHANGE_USER.equals(message)) {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie(); // セッションCookieも削除
            CookieSyncManager.getInstance().sync();
          }
          gotoProjectSelect();
        }
        
      }
    });

    // Started only after every module and the receiver are in place; the project is then loaded
    // from the launching intent.
    njs.start();
    loadFromIntent(this.getIntent());
  }
  
  /**
   * A VIEW intent with data is reported to the script as an opened URL and loads nothing. A VIEW
   * intent without data, or any other action, loads the user's project. A null intent does
   * nothing.
   */
  protected void loadFromIntent(Intent intent) {
   
    if (intent != null) {
      if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) { // スキーム起動の場合、スキームをレポートさせる
        String scheme = intent.getDataString();
        if (scheme != null) {
          app.notifyHandleOpenURL(scheme);
        } else {
          loadUserProject(intent);
        }
      } else {
        loadUserProject(intent);
      }
    }
  }


  /**
   * Needs both user and project extras or loads nothing, though isSelectProject is cleared either
   * way. A project picked during selection overrides the extra once, then is cleared. Example:
   * template ".../[user]/[project]" with user "u1" and project "p1" loads ".../u1/p1"; with
   * selectedProject "p2" it loads ".../u1/p2".
   */
  protected void loadUserProject(Intent intent) {
    isSelectProject = false;
    Bundle bundle = intent.getExtras();
    String user = bundle.getString("user");
    String project = bundle.getString("project");
    if (user != null && project != null) {
      if (selectedProject != null) {
        project = selectedProject;
      }
      String url = this.url.replace("[user]", user).replace("[project]", project);
      njs.loadURL(url);
      selectedProject = null;
    }
        
  }
  
  /**
   * Set in onNewIntent while selecting and used once by loadUserProject.
   */
  String selectedProject;
  /**
   * Kept only when the app module is not yet set when a referrer arrives.
   */
  private String installReferrer;
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.w("MainActivity", "onNewIntent");
    
    // While the select screen is open, the intent is not loaded. One that brings a project becomes
    // the intent that onResume reloads.
    if (!isSelectProject) {
      loadFromIntent(intent);
    } else {
      String project = intent.getStringExtra("project");
      if (project != null) {
        selectedProject = project;
        setIntent(intent);
      }
      
    }
    
    // Checked for every new intent, whatever isSelectProject is; the data string array is passed
    // to the app module.
    if ("Intent_Action_LocalNotification".equals(intent.getAction())){
      String[] message = intent.getExtras().getStringArray("data");
      app.notifyReceiveNotification(message);
    }
    
    if (intent != null && intent.getAction() != null) {
      if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
        String value = intent.getStringExtra("referrer");
        if (app != null) {
          // The referrer is escaped as a JSON string and sent to the script as an install_referrer
          // message.
          app.sendMessage("{\"type\":\"install_referrer\", \"value\":" + JSONObject.quote(value) + "}");
        } else {
          installReferrer = value;
        }
      }
    }
    
    
  }
  
  
  @Override
  protected void onStart() {
    Log.w("MainActivity", "onStart");
    DebugUtil.swStart("MainActivity.onStart");
    super.onStart();
    // Tells the script the app came to the foreground on each start, paired with
    // notifyEnterBackground in onStop.
    app.notifyEnterForeground(); // 最背面から最小単位のフォアグラウンドへの場合
    DebugUtil.swEnd("MainActivity.onStart");
  }
  
  
  @Override
  public void onResume() {
    Log.w("MainActivity", "onResume");
    super.onResume();
    // Cookie sync is stopped while visible; onPause and onDestroy flush it.
    CookieSyncManager.getInstance().stopSync();
    njs.resume();
    
    // Coming back from project selection reloads from the intent of the project chosen there, or
    // else the launching one. loadUserProject clears isSelectProject again.
    if (isSelectProject) {
      Log.w("MainActivity", "onResume:loadFromIntent");
      loadFromIntent(this.getIntent());
    }
    
    
  }
  
  @Override
  protected void onPause() {
    Log.w("MainActivity", "onPause");
    DebugUtil.swStart("MainActivity.onPause");
    super.onPause();
    // Flushes cookies, then pauses the runtime.
    CookieSyncManager.getInstance().sync();
   njs.pause();
    DebugUtil.swEnd("MainActivity.onPause");
  }
  
  @Override
  protected void onStop() {
    Log.w("MainActivity", "onStop");
    DebugUtil.swStart("MainActivity.onStop");
    super.onStop();
    app.notifyEnterBackground();
    DebugUtil.swEnd("MainActivity.onStop");
  }
  
  @Override
  protected void onDestroy() {
    Log.w("MainActivity", "onDestroy");
    DebugUtil.swStart("MainActivity.onDestroy");
    super.onDestroy();
    CookieSyncManager.getInstance().sync();
    njs.destroy();
    DebugUtil.swEnd("MainActivity.onDestroy");
  }
  
  /**
   * Only the five D-pad keys, back and menu are reported, as a state and name pair such as "press"
   * and "left" for a DPAD_LEFT down. Every non-down action counts as "release". Other keys return
   * false without reaching the superclass; for mapped keys, the app module's answer decides
   * whether the event is consumed.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    String state = event.getAction() == KeyEvent.ACTION_DOWN ? "press" : "release";
    String buttonName = null;

    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_DPAD_UP:
        buttonName = "up";
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        buttonName = "down";
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        buttonName = "left";
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        buttonName = "right";
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        buttonName = "center";
        break;
      case KeyEvent.KEYCODE_BACK:
        buttonName = "back";
        break;
      case KeyEvent.KEYCODE_MENU:
        buttonName = "menu";
        break;
    }

    if (buttonName == null) {
      return false;
    }
    
    return app.notifyHardwareButtonAction(state, buttonName);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, "リロード");
    return true;
  }
  
  /**
   * Sets isSelectProject before starting SplashActivity so intents that arrive meanwhile are held
   * rather than loaded.
   */
  private void gotoProjectSelect() {
    Intent intent = new Intent(this, SplashActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    isSelectProject = true;
    startActivity(intent);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Reload restarts the current page in the runtime, and false is returned in every case.
    switch (item.getItemId()) {
      case MENU_RELOAD:
        njs.reload();
        break;
        
      default:
        break;
    }
    
    return false;
  }
  
  @Override
  protected void onRestart() {
    DebugUtil.swStart("MainActivity.onRestart");
    super.onRestart();
    DebugUtil.swEnd("MainActivity.onRestart");
  }

  @Override
  public void onLowMemory() {
    Log.w("MainActivity", "onLowMemory");
    // Asks the script to collect garbage before the superclass call.
    njs.executeScript("app.gc()");
    super.onLowMemory();
  }
  
}
