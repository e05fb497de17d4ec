/*
 * Application subclass that, when the process starts, reads the level counts into
 * CommonDataHolder. It also offers a static connectivity check that any Context can call.
 */
package com.braroro.alberi.activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.braroro.alberi.utility.CommonDataHolder;

public class AlberiApp extends Application {
	
	private static final String TAG = "ALBERI_APPLICATION";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Log.d(TAG, "onCreate");
		// Application.onCreate runs before any activity of the process is created, so this read
		// comes first. The application context is passed instead of an activity.
		CommonDataHolder.readLevelsNumber(this.getApplicationContext());
	}
	
	
	
	/**
	 * Returns true only when an active network exists and reports itself connected. A null
	 * NetworkInfo (no active network) gives false, and so does any exception thrown while asking
	 * the connectivity service.
	 */
	public static boolean isOnline(Context context) {
		
		boolean result = true;
		
		Log.d(TAG, "isOnline()");
		
		try {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        
	        Log.d(TAG, "isOnline() - " + ((netInfo != null && netInfo.isConnected()) ? true : false)  );
	        
	        if (netInfo != null && netInfo.isConnected()) {
	            result = true;
	        }
	        else
	            result = false;
	    } catch (Exception e) {
	        result = false;
	        Log.d(TAG, "isOnline() - you shall never read this");
	    }

		return result;
	}
}
