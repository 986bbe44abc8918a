/*
 * Starts the background service under Robolectric with the "global" preferences set as the
 * launcher would leave them, then checks its time-tick receiver and its rule for posting
 * notifications. @Before stores DataPath and LibPath before create() so the service finds them,
 * and @After puts back the default uncaught-exception handler saved when the test instance was
 * built.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Read when JUnit builds the instance, before startService runs, so it holds the handler that
	 * was in place before the service's.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	private Application app;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putString("DataPath", app.getFilesDir().getPath())
				.putString("LibPath", app.getFilesDir().getPath() + "/libs").commit();
		Robolectric.buildService(SService.class).create();
	}

	// the service's own handler ends the process
	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	public void theReceiverRestartsTheServiceOnEachTimeTick() {
		// The receiver is registered by create(); idling the looper then delivers the broadcast to
		// it.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void notificationIsPostedUnlessTheGameIsOnTop() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SService.notification("Game", "Your crops are ready", 0);
		// 6666 is the id the service posts under; clearAllNotify removes it.
		Notification posted = shadowOf(manager).getNotification(6666);
		assertEquals("Game", shadowOf(posted).getContentTitle().toString());
		assertEquals("Your crops are ready", shadowOf(posted).getContentText().toString());
		SService.clearAllNotify();
		assertNull(shadowOf(manager).getNotification(6666));

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, SNativeActivity.class);
		top.numRunning = 1;
		// A single running task whose top activity is SNativeActivity makes the game the
		// foreground app, so the same call then posts nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		SService.notification("Game", "Your crops are ready", 0);
		assertNull(shadowOf(manager).getNotification(6666));
	}
}
