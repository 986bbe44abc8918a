/*
 * A VideoView under its own class name, with the three constructors that layout inflation can
 * call; the launcher finds it by R.id.VedioView.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SVedioView extends VideoView {
	public SVedioView(Context context) {
		super(context);
	}

	public SVedioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVedioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
