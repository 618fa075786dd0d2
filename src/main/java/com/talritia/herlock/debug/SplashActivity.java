/*
 * Shows a full-screen splash layout, starts the backend only when the API key string is non-empty,
 * and then fetches the project list from the URL in the "api_url" string resource. The request
 * result picks the next screen. With no connection it shows an error dialog whose OK retries. An
 * unsuccessful result opens LoginActivity. Otherwise it shows a chooser of project names, and
 * picking one opens DebugActivity with that entry's "user" and "name". Cookie sync is stopped
 * while the activity is in front and flushed on pause and destroy, and the logout menu item clears
 * all cookies and loads the list again.
 */
package com.talritia.herlock.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talritia.mbaas.HerlockBackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity  {	
	
	private static final int MENU_LOGOUT = 0;
	private static final int MENU_2 = 1;
	private static final int MENU_3 = 2;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is resolved by name at runtime; getIdentifier returns 0 if no "splash" layout
		// exists.
		int layout = getResources().getIdentifier("splash", "layout", getPackageName());
		setContentView(layout);
		
		if (!getString(R.string.herlock_baas_api_key).isEmpty()) {
			HerlockBackend.initialize(this);
		}
		
		loadProjectList();
	}
	
	private void loadProjectList(){
		// Runs on every load, including retries and after logout, so cookies are accepted and
		// expired ones pruned before each request.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		ApiRequest request =new ApiRequest(new ApiRequest.Listener() {
			public void onApiResult(ApiResult result) {
				// Connectivity is checked before success, so only a reachable server's failure is
				// treated as "not logged in".
				if(!result.isConnected()){
					Log.e("error", "NetworkError");
					showNetworkError();				
				}else{
					if(!result.isSuccess()){
						Log.e("error", "NoLogin");
						showLoginPage();
						return;
					}
					// Expects "response" to be an array of objects, each with "name" and "user".
					showProjectList(result.getJSONArray("response"));
				}
			}
		});
		int api_url =getResources().getIdentifier("api_url", "string", getPackageName());
		request.execute(getString(api_url));	
	}
	
	private void showLoginPage(){
		Intent intent = new Intent(this,LoginActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);		
        // Finishing removes the splash from the back stack, so Back does not return here.
        finish();
	}
	
	private void gotoDebugActivity(String user,String project){
		Intent intent = new Intent(this,DebugActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("user", user);
        intent.putExtra("project", project);
        startActivity(intent);		
        finish();
	}	

	private void showNetworkError(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("ネットワークエラーです")
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Retrying repeats the whole request and routing, not just the dialog.
				loadProjectList();
			}
		}).show();	
	}
	
	public void onResume() {
		super.onResume();
		// Stops background cookie syncing while the activity is in front; onPause and onDestroy
		// call sync to flush pending cookies.
		CookieSyncManager.getInstance().stopSync();
	}
	
	public void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().sync();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		CookieSyncManager.getInstance().sync();
	}	
	
	private void showProjectList(final JSONArray list){
		// Slot i of cols holds the name of list element i, so the dialog's click index maps
		// straight back into list. For example, three projects give three rows, and row 2 reads
		// list.getJSONObject(2).
		final String[] cols =new String[list.length()];
		try {
			for (int i = 0; i < list.length(); i++) {
				cols[i] = list.getJSONObject(i).getString("name");
			}
		} catch (JSONException e) {
			Log.d("JSONException", e.getMessage());
		}
		
		
		AlertDialog.Builder dlg =new AlertDialog.Builder(this);
		// An empty list shows a "no projects" dialog whose OK reloads instead of a chooser.
		if(cols.length>0){
			dlg.setTitle("Select Project")
			.setItems(cols, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					String user;
					try {
						JSONObject	obj=list.getJSONObject(i);
						String proj_name =obj.getString("name");
						user =obj.getString("user");
						gotoDebugActivity(user,proj_name);
					} catch (JSONException e) {
						Log.d("JSONException", e.getMessage());
					}
					
				}
			}).show();
		}else{
			dlg.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("プロジェクトが作成されていません")
			.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					loadProjectList();
				}
			}).show();
		}
	}
	
	//メニューボタン生成
	public boolean onCreateOptionsMenu(Menu menu) {
		//ボタン の追加
		menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, "ログアウト");
		// Only the logout item is added, so MENU_2 and MENU_3 never reach onOptionsItemSelected.
		return true;
	}
	
	//メニューボタンが押された時のイベントを取得
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
			case MENU_LOGOUT:
				// Clearing both persistent and session cookies, then syncing, drops the stored
				// session before the reload; a reload the server reports as unsuccessful goes to
				// the login page.
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().removeSessionCookie();
				CookieSyncManager.getInstance().sync();
				loadProjectList();
				break;
			default:
				break;
			
		}
		// Returns false even after handling logout.
		return false;
	}

}
