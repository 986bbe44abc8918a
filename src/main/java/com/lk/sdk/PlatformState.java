/*
 * Singleton BasePlatformState backed by MiCommplatform. init stores the activity, and every later
 * operation runs on that activity's UI thread, so init must come first. SDK results become the
 * base class's events: init, login success, pay and logout reach the registered callbacks through
 * onInitFinish, onLoginFinish, onPayFinish and onLogoutFinish.
 */
package com.lk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.json.JSONObject;

public class PlatformState extends BasePlatformState{
	public static final String TAG="LK_Platform";
	private Activity mActivity;
	private static PlatformState _instanceSingle = null;
	private Bundle mBundle;

	/**
	 * Created lazily on the first call. BasePluginInterface.init reaches this method by
	 * reflection.
	 */
	public static PlatformState getInstance(){
		if(_instanceSingle == null) { 
			_instanceSingle = new PlatformState(); 
        } 
        return _instanceSingle; 
	}

	public void init(Activity activity) {
		mActivity=activity;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String appid=getMeteDataByKey(mActivity, "AppId");
				String appkey=PlatformState.getMeteDataByKey(mActivity, "AppKey");
				Log.d(PlatformState.TAG,"appid="+appid);
				MiAppInfo appInfo = new MiAppInfo();
				appInfo.setAppId(appid);
				appInfo.setAppKey(appkey);
				appInfo.setOrientation(ScreenOrientation.horizontal);
				MiCommplatform.Init(mActivity, appInfo);
				MiCommplatform.getInstance().update_screen_orientation(ScreenOrientation.horizontal);
				// Reports init as finished right after MiCommplatform.Init returns, still on the
				// UI thread.
				onInitFinish();
			}
		});
		
		
	}

	public void login() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miLogin(mActivity,new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						Log.d(TAG,"code="+code);
						switch (code) {
						case 0:
							// 登录成功
							String uid = String.valueOf(accountInfo.getUid());
							String sessionId = accountInfo.getSessionId();
							Log.d(TAG,"uid="+uid);
							onLoginFinish(uid, sessionId);
							break;
						default:
							// 登录失败
							mLoginCallback.onFinish(code,"");
							break;
						}
						
					}
				});
			}
		});
		
		

	}

	public void pay(String orderId, String amount,String customInfo) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("intent param", orderId + " | " + amount + " | " + customInfo);
				// amount must be an integer string: "600" gives 600, while "6.00" throws here
				// inside the Runnable and the pay UI never opens.
				int money = Integer.parseInt(amount);
				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setCpOrderId(orderId);
				miBuyInfo.setCpUserInfo(customInfo);
				miBuyInfo.setAmount(money);
				MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
							@Override
							public void finishPayProcess(int code) {
								Log.d(TAG,"pay code="+code);
								// Only 0, -18004 and -18003 report a result. -18006 logs and then
								// falls through to default, so no callback runs for it.
								switch (code) {
								case 0:
									// 购买成功
									Log.d(TAG,"pay success !");
									onPayFinish(PAY_STATUS.SUCCESS);
									break;
								case -18004:
									// 取消购买
									Log.d(TAG,"pay cannel !");
									onPayFinish(PAY_STATUS.CANCEL);
									break;
								case -18003:
									// 购买失败
									Log.d(TAG,"pay fial !");
									onPayFinish(PAY_STATUS.FAILED);
									break;
								case -18006:
									// 操作正在进行中
									Log.d(TAG,"pay executed !");
								default:
									break;
								}
							}
				});
			}
		});
	}

	public void logout() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logout is local only: it reports success without calling the SDK.
				onLogoutFinish();
			}
		});
		
	}

	public void enterGame(String serverID, String json) {
		// optString turns missing keys into "". Invalid JSON leaves mBundle as a new empty Bundle,
		// because the Bundle is created before parsing.
		try {
			mBundle = new Bundle();
			JSONObject jsonObject = new JSONObject(json);
			mBundle.putString("balance", jsonObject.optString("roleBalance"));// 余额
			mBundle.putString("vip", jsonObject.optString("vipLevel"));// VIP等级
			mBundle.putString("lv", jsonObject.optString("roleLevel"));// 角色等级
			mBundle.putString("partyName", jsonObject.optString("roleUnion"));// 帮派
			mBundle.putString("roleName", jsonObject.optString("roleName"));// 角色名称
			mBundle.putString("roleId", jsonObject.optString("roleId"));// 角色Id
			mBundle.putString("serverName", jsonObject.optString("serverName"));// 服务器區
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	

}
