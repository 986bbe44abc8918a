/*
 * Robolectric tests of CrashHandler's two report paths, uncaught exceptions and native crashes,
 * with uploads sent to a LoopbackServer. Before each test a recording default handler is installed
 * ahead of CrashHandler.init, so CrashHandler finds it as the handler to hand crashes on to.
 * mSubmitUrl is then redirected by reflection, and the original handler is restored afterwards.
 */
package com.lk.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lk.sdk.LoopbackServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	/**
	 * Read at construction, before initHandler replaces it.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	private final List<Throwable> handedOn = new ArrayList<Throwable>();
	private String[] reportsWhenHandedOn;
	private LoopbackServer server;
	private Application app;

	@Before
	public void initHandler() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new LoopbackServer(200);
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
			handedOn.add(ex);
			// Lists the report folder at hand-on time, so the test can tell whether the upload had
			// finished by then.
			reportsWhenHandedOn = new File(app.getCacheDir(), "buginfor").list();
		});
		CrashHandler.getInstance().init(app, "2.0");
		Field url = CrashHandler.class.getDeclaredField("mSubmitUrl");
		url.setAccessible(true);
		url.set(CrashHandler.getInstance(), server.url("/uploadLog"));
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
		server.close();
	}

	@Test
	public void anUncaughtExceptionIsUploadedDeletedAndHandedOn() throws Exception {
		RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
		// Calls the handler that CrashHandler.init installed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		String upload = server.next();
		assertTrue(upload, upload.startsWith("multipart/form-data; boundary="));
		// Besides the report, the upload carries a form field named key with the value file.
		assertTrue(upload.contains("name=\"key\"\r\n\r\nfile\r\n"));
		assertTrue(upload.contains("name=\"file\"; filename=\""));
		assertTrue(upload.contains("CrashReason=boom"));
		assertTrue(upload.contains("IllegalStateException: cause"));
		assertTrue(upload.contains("SDKVersion=2.0"));
		// The start index plus 10 skips the ten characters of filename=", and the end index plus 4
		// keeps ".txt": a header filename="r1.txt" yields r1.txt.
		String name = upload.substring(upload.indexOf("filename=\"") + 10, upload.indexOf(".txt\"") + 4);
		File report = new File(app.getCacheDir(), "buginfor/" + name);
		assertTrue(report.getParentFile().isDirectory());
		// The report is deleted asynchronously, so the test polls up to five seconds.
		for (int i = 0; i < 100 && report.exists(); i++)
			Thread.sleep(50);
		assertFalse(report.exists());
		assertEquals(1, handedOn.size());
		assertEquals(crash, handedOn.get(0));
		assertEquals("the report was still uploading when the process was ended", 0, reportsWhenHandedOn.length);
	}

	@Test
	public void aNativeCrashIsReportedThroughTheProxy() throws Exception {
		CrashHandler.onNativeCrashed();
		// onNativeCrashed only starts CrashHandlerProxy; the test then creates it from that
		// intent, which submits the report and finishes.
		Intent proxy = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashHandlerProxy.class.getName(), proxy.getComponent().getClassName());
		CrashHandlerProxy activity = Robolectric.buildActivity(CrashHandlerProxy.class, proxy).create().get();
		assertTrue(activity.isFinishing());
		String upload = server.next();
		assertTrue(upload, upload.contains("CrashReason=Native Crash"));
	}
}
