/*
 * Shows a login page in a full-screen WebView and hands over to SplashActivity once the user
 * reaches the dashboard. Layout, menu, item ids and login URL are found by resource name at run
 * time. A spinner is shown from each page start until the page finishes, fails or is redirected.
 * When a navigation URL contains the dashboard_url string, cookies are flushed, SplashActivity is
 * started with ACTION_VIEW and this activity finishes. Back and a menu item step back in page
 * history.
 */
package com.talritia.herlock.debug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginActivity extends Activity {
  
  WebView loginWebView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fullscreen and no-title must be requested before setContentView.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    int loginId = getResources().getIdentifier("login", "layout", getPackageName());
    setContentView(loginId);
    
    loginWebView = findViewById(R.id.loginWebView);
    loginWebView.setVerticalScrollbarOverlay(true);
    
    WebSettings settings = loginWebView.getSettings();
    
    // Javascriptの許可
    settings.setJavaScriptEnabled(true);
    // App cache is on with a fixed path, while file access, DOM storage, pop-up windows, zoom,
    // geolocation and saved form data or passwords all stay off.
    settings.setAppCacheEnabled(true);
    settings.setAppCachePath("/herlock_login/");
    
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(false);
    settings.setUseWideViewPort(false);
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    settings.setSupportMultipleWindows(false);
    settings.setAllowFileAccess(false);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setMinimumFontSize(4);
    settings.setGeolocationEnabled(false);
    
    settings.setDomStorageEnabled(false);
    settings.setLoadWithOverviewMode(false);
    
    loginWebView.setWebViewClient(new WebViewClient() {
      
      // Set to null after each dismiss so later callbacks skip it.
      private ProgressDialog mDialog;
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mDialog = new ProgressDialog(view.getContext());
        mDialog.setMessage("Loading...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.show();
      }
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mDialog != null) {
          mDialog.dismiss();
          mDialog = null;
        }
      }
          
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDialog != null) {
          mDialog.dismiss();
          mDialog = null;
        }
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // ログイン時のリターン先URLか判定
        if(url.contains(getString(R.string.dashboard_url))) {
          if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
          }

          // Flushes the login cookies before leaving so the next screen can send them.
          CookieSyncManager.getInstance().sync();
          
          Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
          intent.setAction(Intent.ACTION_VIEW);
          startActivity(intent);
          finish();
          return true;
        }
        
        return false;
      }
      
    });
    
    // Webページの読み込み
    int loginUrl = getResources().getIdentifier("login_url", "string", getPackageName());
    loginWebView.loadUrl(getString(loginUrl));
    
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: // 戻るボタンが押された場合
        // Back steps back in page history when it can. The superclass is never called for back,
        // and false is returned either way.
        if(loginWebView.canGoBack()) {
          loginWebView.goBack();
          ret = false;
        }
        break;
        default:
          ret = super.onKeyDown(keyCode, event);
          break;
    }
    return ret;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    int loginMenuId = getResources().getIdentifier("login", "menu", getPackageName());
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(loginMenuId, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Ids are resolved by name on each selection. An item matching neither does nothing, and false
    // is always returned.
    int menuBackId = getResources().getIdentifier("menu_back", "id", getPackageName());
    int menuReloadId = getResources().getIdentifier("menu_reload", "id", getPackageName());
    if(item.getItemId() == menuBackId) {
      if(loginWebView.canGoBack()) {
        loginWebView.goBack();
      }
    } else if(item.getItemId() == menuReloadId) {
      loginWebView.reload();
    }

    return false;
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
    // Sync is stopped while visible; onPause and onDestroy flush cookies.
    CookieSyncManager.getInstance().stopSync();
  }
  
  
  @Override
  public void onPause() {
    super.onPause();
    CookieSyncManager.getInstance().sync();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    CookieSyncManager.getInstance().sync();
  }
  
  
  
}
