package com.lk.sdk.exception;

import android.app.Activity;
import android.os.Bundle;

// started by CrashHandler.onNativeCrashed: submits the native crash report, then goes
public class CrashHandlerProxy extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().submitException(this);
		// finished in onCreate: the activity exists only to give the submit an activity context
		finish();
	}
}
