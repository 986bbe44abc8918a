/*
 * Static pass-throughs: each lifecycle method fetches the PluginInterface singleton anew and calls
 * its method of the same name with the same arguments, so the activity calls each one from its
 * matching callback. onConfigChged only logs the new orientation to the "SOG" tag.
 */
package com.pelredor.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lk.sdk.PluginInterface;

// hands the game activity's lifecycle on to the store SDK bridge
public class SSDK {
	public static void onCreate() {
		PluginInterface.getInstance().onCreate();
	}

	public static void onDestroy() {
		PluginInterface.getInstance().onDestroy();
	}

	public static void onPause() {
		PluginInterface.getInstance().onPause();
	}

	public static void onStop() {
		PluginInterface.getInstance().onStop();
	}

	public static void onStart() {
		PluginInterface.getInstance().onStart();
	}

	public static void onResume() {
		PluginInterface.getInstance().onResume();
	}

	/**
	 * requestCode, resultCode and data pass through unchanged.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		PluginInterface.getInstance().onNewIntent(intent);
	}

	// the bridge has no hook for configuration changes
	public static void onConfigChged(Configuration config) {
		Log.d("SOG", "configuration changed:" + config.orientation);
	}
}
