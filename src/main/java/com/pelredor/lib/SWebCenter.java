/*
 * Translucent untitled dialog holding the WebView of R.layout.center; onCreate, which runs on the
 * first show, sets that layout, and navigate looks the view up there, so it must come after.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.taldatec.szrad.mi.R;

public class SWebCenter extends Dialog {
	public SWebCenter(Activity av) {
		super(av, R.style.Translucent_NoTitle);
		setOwnerActivity(av);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center);
	}

	public void navigate(String url) {
		((WebView) findViewById(R.id.webView)).loadUrl(url);
	}
}
