/*
 * Text field for the virtual keyboard dialog: once bind hands it an SVKeyboard, releasing the back
 * key closes that dialog instead of reaching the input method.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SFixEditor extends EditText {
	private SVKeyboard keyboard = null;

	public SFixEditor(Context context) {
		super(context);
	}

	public SFixEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SFixEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bind(SVKeyboard dialog) {
		keyboard = dialog;
	}

	// the back key reaches the editor before the IME: it closes the bound keyboard dialog
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key's release is consumed; the press, other keys and an unbound editor go to
		// EditText's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboard != null) {
			keyboard.dismiss();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
