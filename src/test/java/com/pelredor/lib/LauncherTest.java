/*
 * Drives the launcher activity under Robolectric through its install, update, network and graphics
 * paths, then checks the files, "global" preferences and intents it leaves behind. Each test first
 * sets up the device through Device. launch() then builds the activity and ends its logo clip, and
 * the launcher goes on with its own thread while idleUntil pumps the main looper. data() resolves
 * names against the DataPath preference. configure and updateServer read and rewrite installed
 * files, so they come after a first launchGame().
 */
package com.pelredor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelredor.lib.SUtility.SIniReader;
import com.taldatec.szrad.mi.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Polls every 10 ms and gives up after 30 seconds without failing, so each caller asserts its
	 * condition again afterwards.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Robolectric runs work posted to the main thread only when its looper is idled, so
			// without this the launcher's posted steps would never run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// the launcher as the icon starts it, its logo clip ended
	private static SLaunchActivity launch() {
		SLaunchActivity launcher = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
		// Firing the registered completion listener with a null player moves the launcher on as if
		// the clip had ended.
		shadowOf((SVedioView) launcher.vLogo.findViewById(R.id.VedioView)).getOnCompletionListener().onCompletion(null);
		return launcher;
	}

	// runs the launcher until it starts an activity; returns its intent
	private static Intent started(SLaunchActivity launcher) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity hands each intent out once, so the lambda keeps the one it finds
		// in the array; a lambda cannot assign a local variable.
		idleUntil(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
		assertNotNull("nothing was started", next[0]);
		return next[0];
	}

	// runs the launcher until it has started the game; returns the game's intent
	private static Intent launchGame() throws InterruptedException {
		Intent game = started(launch());
		// Any other activity, such as the launcher restarting itself, fails the test here.
		assertEquals(SNativeActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	private static SharedPreferences global() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("global", Context.MODE_PRIVATE);
	}

	private static File data(String name) {
		return new File(global().getString("DataPath", ""), name);
	}

	// points a key of the installed launcher.cfg at the url
	private static void configure(String key, String url) throws Exception {
		String cfg = new String(Files.readAllBytes(data("launcher.cfg").toPath()));
		// With key BaseUrl, the multiline pattern ^BaseUrl=.*$ turns the whole line "BaseUrl=old"
		// into "BaseUrl=" plus the url. A key with no line in the file leaves it unchanged.
		Files.write(data("launcher.cfg").toPath(), cfg.replaceAll("(?m)^" + key + "=.*$", key + "=" + url).getBytes());
	}

	// a folder on this machine as the update server: a newer version.ini, a 20 KB data file
	// and, when asked, a new launcher; the installed launcher.cfg names it
	private static File updateServer(boolean newLauncher) throws Exception {
		File server = Files.createTempDirectory("update").toFile();
		String installed = new String(Files.readAllBytes(data("version.ini").toPath()));
		// Raising BuildVersion from 1 to 2 in a copy of the installed file makes the server's
		// version newer; if the installed text has no "BuildVersion=1", the copy equals it.
		Files.write(new File(server, "version.ini").toPath(), installed.replace("BuildVersion=1", "BuildVersion=2").getBytes());
		assertTrue(new File(server, "data").mkdir());
		// 20 * 1024 = 20480 zero bytes; the mobile-network test expects the dialog to quote 20 for
		// this download.
		Files.write(new File(server, "data/update.dat").toPath(), new byte[20 * 1024]);
		if (newLauncher)
			Files.write(new File(server, "reinstall.apk").toPath(), "apk".getBytes());
		// The folder's file: URI becomes BaseUrl, so the launcher fetches from this directory.
		configure("BaseUrl", server.toURI().toString());
		return server;
	}

	@Test
	public void firstRunInstallsTheDataAndStartsTheGame() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		assertTrue(data("version.ini").isFile());
		assertTrue(data("launcher.cfg").isFile());
		assertTrue(data("gamesettings.ini").isFile());
		assertTrue(data("data/world.ini").isFile());
		// The native library list is installed under the separate LibPath preference, not under
		// DataPath.
		assertTrue(new File(global().getString("LibPath", ""), "libs.txt").isFile());
		assertFalse(global().getBoolean("FirstRun", true));
		assertEquals("http://dump.example/game/upload", global().getString("DumpURL", null));
		// A first run also starts the background service, taken here from the application's queue
		// of started services.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aPackThatFailsToUnpackOnTheSecondThreadFailsTheInstall() throws Exception {
		Device.withGles2AndWifi();
		// pack0, the smaller pack, unpacks on the second thread: its file can't be written over a folder
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamesettings.ini").mkdirs());
		SLaunchActivity launcher = launch();
		// Waiting for accThread to end and then idling once more runs whatever the thread posted
		// just before it finished.
		idleUntil(() -> launcher.accThread != null && !launcher.accThread.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		// either thread's text can come last, so the install's outcome is checked, not the text
		assertFalse(data("version.ini").isFile());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(global().getBoolean("FirstRun", true));
	}

	@Test
	public void aSecondStartWithTheSameBundleSkipsTheInstall() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		File marker = data("marker");
		// createNewFile returns false for an existing file, so this also checks that the path held
		// no marker before.
		assertTrue(marker.createNewFile());
		launchGame();
		// The second launch must leave the data path as it was.
		assertTrue("the data path was cleared", marker.exists());
	}

	@Test
	public void anOlderInstalledVersionIsReplacedAndUsersSurvive() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		String bundled = new String(Files.readAllBytes(data("version.ini").toPath()));
		FileWriter old = new FileWriter(data("version.ini"));
		// Lowering AppVersionBuild from 1 to 0 makes the installed copy older than the bundled
		// one.
		old.write(bundled.replace("AppVersionBuild=1", "AppVersionBuild=0"));
		old.close();
		data("users").mkdirs();
		assertTrue(data("users/save.dat").createNewFile());
		// stale.dat sits outside users, so its removal, with users/save.dat kept, shows that the
		// reinstall clears the data path except for users.
		assertTrue(data("stale.dat").createNewFile());
		launchGame();
		assertEquals(bundled, new String(Files.readAllBytes(data("version.ini").toPath())));
		assertTrue(data("users/save.dat").exists());
		assertFalse(data("stale.dat").exists());
	}

	@Test
	public void onWifiANewerVersionIsCopiedInAndTheGameStarts() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		File server = updateServer(false);
		File filter = File.createTempFile("filter", ".ini");
		// Filter points at an empty temporary file; the test checks only that a filter.ini turns
		// up in the data path.
		configure("Filter", filter.toURI().toString());
		launchGame();
		// The full 20480 bytes must arrive, not a partial copy.
		assertEquals(20 * 1024, data("data/update.dat").length());
		assertArrayEquals(Files.readAllBytes(new File(server, "version.ini").toPath()), Files.readAllBytes(data("version.ini").toPath()));
		assertTrue(data("filter.ini").isFile());
	}

	@Test
	public void onAMobileNetworkQuitLeavesTheDataAsItWasAndStartsNothing() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		byte[] installed = Files.readAllBytes(data("version.ini").toPath());
		updateServer(false);
		// Switching to a mobile network after the server is in place makes the launcher ask before
		// downloading.
		Device.connect(ConnectivityManager.TYPE_MOBILE);
		SLaunchActivity launcher = launch();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// update_tips is formatted with 20, from the 20480-byte update.dat.
		assertEquals(String.format(launcher.getString(R.string.update_tips), 20), shadowOf(dialog).getMessage().toString());
		// The negative button declines the download.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		String error = launcher.getString(R.string.str_error);
		TextView main = (TextView) launcher.findViewById(R.id.mainTxt);
		idleUntil(() -> error.equals(main.getText().toString()));
		assertEquals(error, main.getText().toString());
		// join lets the worker finish its last posts within 5 seconds before the test checks that
		// nothing started.
		launcher.accThread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// Declining leaves no downloaded file and keeps the installed version.ini byte for byte.
		assertFalse(data("data/update.dat").exists());
		assertArrayEquals(installed, Files.readAllBytes(data("version.ini").toPath()));
	}

	@Test
	public void anUpdateWithANewLauncherStartsTheLauncherAgain() throws Exception {
		Device.withGles2AndWifi();
		launchGame();
		updateServer(true);
		Intent next = started(launch());
		assertEquals(SLaunchActivity.class.getName(), next.getComponent().getClassName());
		// The new launcher package is copied into the data path before the launcher restarts.
		assertTrue(data("reinstall.apk").isFile());
	}

	@Test
	public void aDeviceWithoutGles2IsRefusedAndNothingStarts() throws Exception {
		Device.with(0x10000, true);
		SLaunchActivity launcher = launch();
		String refusal = launcher.getString(R.string.limit_graphic);
		TextView main = (TextView) launcher.findViewById(R.id.mainTxt);
		idleUntil(() -> refusal.equals(main.getText().toString()));
		assertEquals(refusal, main.getText().toString());
		// As with the mobile-network test, the worker is joined and the looper idled so that a
		// late start would still be seen.
		launcher.accThread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// A refused device starts no service either.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void withoutANetworkQuitInTheDialogFinishesTheLauncher() throws Exception {
		Device.with(0x20000, false);
		SLaunchActivity launcher = launch();
		// With no network the launcher shows a dialog instead of installing.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(launcher.getString(R.string.commsg_nonetwork), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining in this dialog finishes the launcher rather than leaving it on an error text.
		idleUntil(launcher::isFinishing);
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void iniAndZipReadersOnBadInput() throws Exception {
		SIniReader reader = new SIniReader(new ByteArrayInputStream("[Cfg]\nOpName = mi\n".getBytes()));
		// Spaces around "=" are trimmed: "OpName = mi" reads as "mi".
		assertEquals("mi", reader.getValue("Cfg", "OpName"));
		// A missing key, or a key asked for under another section, gives null rather than an
		// exception.
		assertNull(reader.getValue("Cfg", "BaseUrl"));
		assertNull(reader.getValue("Game", "OpName"));
		File notZip = File.createTempFile("pack", ".zip");
		Files.write(notZip.toPath(), "no zip".getBytes());
		// A plain text file is not a zip: unpacking and the validity check both answer false
		// instead of throwing.
		assertFalse(SUtility.unCompressData(notZip.getPath(), notZip.getParent()));
		assertFalse(SUtility.zipChkValid(notZip.getPath()));
	}
}
