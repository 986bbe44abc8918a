package com.pelredor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldatec.szrad.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The app's start as a user taps its icon, shown on the console: the launcher's logo clip, its
 * texts while it installs and checks for updates, then the game activity it starts. Not one of
 * the tests: surefire runs it only when asked (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Device.withGles2AndWifi();
		SLaunchActivity launcher = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
		System.out.println("launcher: logo clip playing");
		ShadowVideoView video = shadowOf((SVedioView) launcher.vLogo.findViewById(R.id.VedioView));
		// the clip's end is fired by hand, which moves the launcher past the logo
		video.getOnCompletionListener().onCompletion(null);
		System.out.println("launcher: logo clip ended");
		int[] ids = { R.id.mainTxt, R.id.versionTxt, R.id.commentTxt };
		String[] shown = { "", "", "" };
		Intent game = null;
		// gives installing and the update check up to a minute; game stays null if nothing starts
		long deadline = System.currentTimeMillis() + 60000;
		while (game == null && System.currentTimeMillis() < deadline) {
			// runs posted main-thread work, so texts set from other threads show up
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < ids.length; i++) {
				String text = ((TextView) launcher.findViewById(ids[i])).getText().toString();
				// only changed texts are printed, each once
				if (!text.equals(shown[i]))
					System.out.println("launcher: " + (shown[i] = text));
			}
			game = shadowOf(launcher).getNextStartedActivity();
			Thread.sleep(20);
		}
		System.out.println("launcher: started " + game.getComponent().getClassName());
		SNativeActivity activity = Robolectric.buildActivity(SNativeActivity.class, game).setup().get();
		System.out.println("game: " + activity.getClass().getSimpleName() + " runs, wait screen "
				+ (activity.vWait.isShowing() ? "showing" : "hidden"));
	}
}
