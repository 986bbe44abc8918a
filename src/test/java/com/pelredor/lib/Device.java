package com.pelredor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device of a run: GLES 2 or not, memory to spare, a connected Wi-Fi network or none. */
public class Device {
	public static void with(int glEsVersion, boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo config = new ConfigurationInfo();
		config.reqGlEsVersion = glEsVersion;
		shadowOf(am).setDeviceConfigurationInfo(config);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf(am).setMemoryInfo(memory);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static void withGles2AndWifi() {
		with(0x20000, true);
	}
}
