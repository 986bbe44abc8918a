/*
 * Robolectric tests of SNativeActivity's dialogs, each on a freshly set-up game activity: the wait
 * screen at start, the virtual keyboard's text, input types and back key, the web dialog, and
 * blank mode.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.taldatec.szrad.mi.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private SNativeActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(SNativeActivity.class).setup().get();
	}

	private SFixEditor showKeyboard(String text, int mask) {
		game.showVKeyboard(true, text, text.length(), mask);
		// Runs main-looper tasks due within 300 ms, so the keyboard dialog exists before vKeyboard
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return game.vKeyboard.inputCtrl;
	}

	@Test
	public void theGameStartsWithTheWaitScreenShowing() {
		assertTrue(game.vWait.isShowing());
	}

	@Test
	public void keyboardRoundTrip() {
		SFixEditor editor = showKeyboard("abc", 0);
		assertEquals("abc", editor.getText().toString());
		// The cursor position passed is the text length, so the selection ends after "abc".
		assertEquals(3, editor.getSelectionEnd());
		assertEquals(InputType.TYPE_CLASS_TEXT, editor.getInputType());
		editor.setText("abcd");
		// The dialog's button hands the edited text to the game, which is read back through
		// getCurVKeyboardTxt.
		game.vKeyboard.findViewById(R.id.button).performClick();
		assertEquals("abcd", game.getCurVKeyboardTxt());

		// The editor is bound to the keyboard dialog, so SFixEditor's back-key release dismisses
		// it.
		editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the back key leaves the keyboard open", game.vKeyboard.isShowing());

		// Mask 2|4 asks for a number field with the password variation, and its text must be
		// masked.
		editor = showKeyboard("12", 2 | 4);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, editor.getInputType());
		assertTrue("the numeric password is not masked", editor.getTransformationMethod() instanceof PasswordTransformationMethod);
		game.showVKeyboard(false, "12", 2, 2 | 4);
		// Hiding drops the dialog reference as well as closing it.
		assertNull(game.vKeyboard);
	}

	@Test
	public void showWebLoadsThePageAndCloses() {
		game.showWeb("https://game.example/notice", true);
		SWebCenter web = game.vWeb;
		assertTrue(web.isShowing());
		assertEquals("https://game.example/notice", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		game.showWeb("https://game.example/notice", false);
		assertFalse(web.isShowing());
		assertNull(game.vWeb);
	}

	@Test
	public void showBlankHidesTheWaitScreensIndicators() {
		game.showBlank(true);
		assertTrue(game.vWait.isShowing());
		// Blank mode keeps the wait dialog up but hides these five indicator views.
		for (int id : new int[] { R.id.n_imageView, R.id.n_mainTxt, R.id.n_process, R.id.textView, R.id.progressBar })
			assertEquals(View.INVISIBLE, game.vWait.findViewById(id).getVisibility());
	}
}
