// Stand-in for Android's native-activity loader under Robolectric: loads the library that the
// manifest names in android.app.lib_name, then runs Activity.onCreate. NativeActivity's own
// onCreate casts the class loader to BaseDexClassLoader, which Robolectric's is not.
package com.taldatec.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@Implementation
	protected void onCreate(Bundle savedInstanceState) throws PackageManager.NameNotFoundException {
		Bundle metaData = realActivity.getPackageManager()
				.getActivityInfo(realActivity.getComponentName(), PackageManager.GET_META_DATA).metaData;
		// Unlike NativeActivity, this never calls the library's native entry point.
		System.loadLibrary(metaData.getString(NativeActivity.META_DATA_LIB_NAME));
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
