package com.pelredor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device of a run: GLES 2 or not, memory to spare, a connected Wi-Fi or mobile network or none. */
public class Device {
	public static void with(int glEsVersion, boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo config = new ConfigurationInfo();
		config.reqGlEsVersion = glEsVersion;
		shadowOf(am).setDeviceConfigurationInfo(config);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1 GB reported as available memory
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf(am).setMemoryInfo(memory);
		// -1 leaves the device with no active network
		connect(wifi ? ConnectivityManager.TYPE_WIFI : -1);
	}

	/** Connects the device to a network of the type, or to none when it is -1. */
	public static void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// the last true marks it available and both states say connected, so getNetState sees a
		// connection
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void withGles2AndWifi() {
		// 0x20000: major version 2 in the high 16 bits, minor 0 in the low
		with(0x20000, true);
	}
}
