package com.taldatec.voice;

import android.app.Activity;

// keeps the game activity for the voice code
public class VoiceManager {
	private static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;
	}

	public static void deinit() {
		// drops the reference so the finished activity can be collected
		mActivity = null;
	}
}
