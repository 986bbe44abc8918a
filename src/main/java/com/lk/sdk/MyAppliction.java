/*
 * Initializes MiCommplatform at process start in horizontal orientation, using AppId and AppKey
 * from manifest meta-data (missing keys become empty strings). PlatformState.init repeats the same
 * setup.
 */
package com.lk.sdk;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class MyAppliction extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		String appid=PlatformState.getMeteDataByKey(this, "AppId");
		String appkey=PlatformState.getMeteDataByKey(this, "AppKey");
		Log.d(PlatformState.TAG,"appid="+appid);
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appid);
		appInfo.setAppKey(appkey);
		appInfo.setOrientation(ScreenOrientation.horizontal);
		MiCommplatform.Init(this, appInfo);
	}

}
