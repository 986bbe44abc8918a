// Stand-in for the store's game SDK (sign-in and billing service, not served by any registry).
// Login fails until a test's own call signs an account in; pay answers unpaid (-18003) until a
// test's own call sets another answer.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class MiCommplatform {
	public static final int LOGIN_FAILED = -1;
	public static final int PAY_UNPAID = -18003;

	private static final MiCommplatform instance = new MiCommplatform();
	private MiAppInfo appInfo;
	private ScreenOrientation orientation;
	private MiAccountInfo account;
	private int payAnswer = PAY_UNPAID;

	public static void Init(Context context, MiAppInfo info) {
		instance.appInfo = info;
		instance.orientation = info.getOrientation();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public MiAppInfo getAppInfo() {
		return appInfo;
	}

	public void update_screen_orientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}

	// for tests: the account that the next login signs in, null for none
	public void setAccount(MiAccountInfo account) {
		this.account = account;
	}

	// for tests: the code that the next payments answer
	public void setPayAnswer(int code) {
		payAnswer = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (account == null)
			listener.finishLoginProcess(LOGIN_FAILED, null);
		else
			listener.finishLoginProcess(0, account);
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
		listener.finishPayProcess(payAnswer);
	}
}
