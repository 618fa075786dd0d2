/*
 * Backs a JavaScript-side app module with Android facilities through a native peer. The
 * constructor obtains that peer's pointer, and every lifecycle, message and event method forwards
 * to a native function with it. The *_native methods act on the held Activity and system services:
 * window flags, network state and addresses, heap and process memory, clipboard and package
 * version. They return plain values or sentinels in place of throwing. The Java side keeps the
 * status-bar and sleep flags and a cached total-memory figure.
 */
package com.talritia.nativejs.module.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.text.ClipboardManager;
import android.view.WindowManager;

import com.talritia.nativejs.NativeJS;
import com.talritia.nativejs.module.NJModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

public class NJApp  extends NJModule {
	/**
	 * Receives messages passed to recieveMessage_native; without one set, messages are dropped.
	 */
	public interface MessageReciever {
		public void onMessage(String message, int senderId);
	}

	private MessageReciever messageReciever;
	/**
	 * These mirror window flags, and the setters act only on a change, so they assume the window
	 * starts with FULLSCREEN not cleared and KEEP_SCREEN_ON unset.
	 */
	private boolean statusBarEnabled = false;
	private boolean sleepModeEnabled = true;
	private Activity activity;
	/**
	 * Cache for getTotalMemorySize; 0 means it has not been read yet, or the read failed.
	 */
	long totalMemory = 0;
	
	private native int nativeConstructor();
	private native void nativeInstallTo(int ptr, int ctx);
	private native void nativeInitJs(int ptr, int ctx);
	private native void nativeReset(int ptr);
	
	private native boolean nativeNotifyHardwareButtonAction(int ptr,String device
			,String gestureName);	
	
	private native void nativeSendMessage(int ptr, int senderId, String message);
	private native void nativeNotifyChangeState(int ptr, int newState);
	private native void nativeNotifyEnterBackground(int ptr);
	private native void nativeNotifyEnterForeground(int ptr);
	private native void nativeNotifyHandleOpenURL(int ptr,String URL);
	private native void nativeNotifyReceiveNotification(int ptr,String[] params);
	
	public NJApp(Activity a) {
		// Every later native call passes this pointer back through getNativePtr().
		setNativePtr(nativeConstructor());
		activity = a;
	}

	@Override
	public void installTo(NativeJS.JSContext ctx) {
		nativeInstallTo(getNativePtr(), ctx.getNativePtr());
	}

	@Override
	public void initJs(NativeJS.JSContext ctx) {
		nativeInitJs(getNativePtr(), ctx.getNativePtr());
	}

	@Override
	public void reset() {
		nativeReset(getNativePtr());
	}

	@Override
	public void pause() {
		// State code 1 marks pause and 0 marks resume.
		nativeNotifyChangeState(getNativePtr(), 1);
	}

	@Override
	public void resume() {
		nativeNotifyChangeState(getNativePtr(), 0);
	}
	
	public void notifyEnterForeground() {
		nativeNotifyEnterForeground(getNativePtr());
	}
	
	public void notifyEnterBackground() {
		nativeNotifyEnterBackground(getNativePtr());
	}
	
	public void finish_native() {
		activity.finish();
	}

	public void setMessageReciever(MessageReciever reciever) {
		this.messageReciever = reciever;
	}
	
	public void sendMessage(String message) {
		// A target of -1 is passed when no recipient id is given.
		nativeSendMessage(getNativePtr(), -1, message);
	}
	
	public void sendMessage(String message, int targetId) {
		nativeSendMessage(getNativePtr(), targetId, message);
	}

	public void recieveMessage_native(String message, int senderId) {
		if (messageReciever != null) {
			messageReciever.onMessage(message, senderId);
		}
	}

	public boolean openURL_native(String URL){
		boolean flag = false;
		try {
			// Any exception from parsing or starting the view intent, such as
			// ActivityNotFoundException when no app handles the URL, yields false.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
			activity.startActivity(i);
		flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	public void notifyHandleOpenURL(String URL){
		nativeNotifyHandleOpenURL(getNativePtr(),URL);
	}
	
	public void notifyReceiveNotification(String [] paramArray){
		nativeNotifyReceiveNotification(getNativePtr(),paramArray);
	}
	
	public String getLanguage_native() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}	
	
	//ステータスバーの表示/非表示制御:getter
	public int getStatusBarEnabled_native() {
		// Flags are returned as 1 or 0 integers rather than booleans.
		return statusBarEnabled ? 1 : 0;
	}

	//ステータスバーの表示/非表示制御:setter
	public void setStatusBarEnabled_native(boolean flag) {
		if (statusBarEnabled != flag) {
			statusBarEnabled = flag;
			// An enabled status bar means clearing FULLSCREEN; disabling it sets the flag again.
			if (statusBarEnabled) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
	
	//スリープモードの有効/無効制御:getter
	public int getSleepModeEnabled_native() {
		return sleepModeEnabled ? 1 : 0;
	}
	
	//スリープモードの有効/無効制御:setter
	public void setSleepModeEnabled_native(boolean flag) {
		if (sleepModeEnabled != flag) {
			sleepModeEnabled = flag;
			// Sleep enabled means KEEP_SCREEN_ON is cleared; disabling sleep keeps the screen on.
			if (sleepModeEnabled) {
				activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
	
	public String getActiveNetworkName_native(){
		ConnectivityManager conMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		// Null means there is no active network.
		return netInfo==null?null:netInfo.getTypeName();
	}
	
	public int getActiveNetwork_native(){
		ConnectivityManager conMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		// Returns -1 with no active network, otherwise the ConnectivityManager type constant.
		return netInfo == null? -1 : netInfo.getType();
	}
	
	public String getActiveNetworkIP_native(){
		ArrayList<String> results = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces();
			while (netIFs.hasMoreElements()) {
				NetworkInterface netIF = netIFs.nextElement();
	
				Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses();
				while (ipAddrs.hasMoreElements()) {
					InetAddress ip = ipAddrs.nextElement();
					// Collects only non-loopback IPv4 addresses and returns the first in
					// enumeration order. It returns "" when there are none and "unknown" if
					// enumeration throws.
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						results.add(ip.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			return "unknown";
		}
	
		return results.size() <= 0? "": results.get(0);
	}

	public boolean notifyHardwareButtonAction(String device, String gestureName){
		return nativeNotifyHardwareButtonAction(getNativePtr(), device, gestureName);
	}
	
	public long[] getMemoryInfo_native(){
			long javaHeapMax = Runtime.getRuntime().maxMemory();
        long javaHeapTotal = Runtime.getRuntime().totalMemory();
        long javaHeapFree = Runtime.getRuntime().freeMemory();
        // Allocated heap is total minus free. For example, 64 MB total with 24 MB free gives 40
        // MB, returned alongside the maximum heap.
        long javaHeapAllocated = javaHeapTotal - javaHeapFree;
        
		return new long[] {javaHeapAllocated, javaHeapMax};
	}
	
		public long[] getMemoryInfo_native_bk(){
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		long free;
		am.getMemoryInfo(mi);
        final int pids[] = new int[1];
        pids[0] = android.os.Process.myPid();
        final Debug.MemoryInfo[] memoryInfoArr = am.getProcessMemoryInfo(pids);
        // getTotalPrivateDirty reports kB, so ×1024 gives bytes; the second value adds the
        // system's available memory to it.
        long dirty=memoryInfoArr[0].getTotalPrivateDirty()*1024;
        free=dirty+mi.availMem;
		return new long[] {dirty, free};
	}
		
	    /**
	     * Left-pads with spaces to size; fmt(42, 5) gives "   42", and longer numbers come back
	     * unchanged.
	     */
	    private static String fmt(long l, int size) {
	        String s;
	        for (s = String.valueOf(l); s.length() < size; s = " " + s)
	            ;
	        return s;
  	} 
	/**
	 * 全メモリサイズを取得する
	 */
	private long getTotalMemorySize() {
		long size = 0;

		// 既に取得済みの場合は値を返す
		if (totalMemory != 0) {
			size = totalMemory;
		} else {
			try {
				Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				while (true) {
					String line = br.readLine();
					if (line == null) break;
					if (line.contains("MemTotal:")) {
						// Strips every non-digit from the MemTotal line and converts kB to bytes.
						// For example, "MemTotal: 2048 kB" gives 2048 × 1024 = 2097152. If no line
						// matches or the read fails, 0 is returned and the next call reads again.
						size = Long.parseLong(line.replaceAll("\\D+","")) * 1024;
						totalMemory = size;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return size;
	}
	
	public void setClipboardText_native(String text)
	{
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the older android.text.ClipboardManager, which sets plain text.
		cm.setText(text);
	}
	
	public String getVersion_native(){
		String v="";
		try{
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// Returns versionCode as a string, or "" if the lookup throws.
			v = String.valueOf(pinfo.versionCode);
		} catch (Exception e) {}
		return v;
	}
	
	public String getBuildVersion_native(){
		String v="";
		try{
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// Returns versionName, or "" if the lookup throws.
			v = pinfo.versionName;
		} catch (Exception e) {}
		return v;
	}	
}
