/*
 * Robolectric tests of PluginInterface as the engine drives it: init, login, pay, calls made
 * before init, the activation check and the Utils helpers. Each test gets a freshly set-up
 * Activity and resets the store SDK singleton's account and pay answer; callbacks land in results
 * as "code:message" strings. initPlugin points BasePlatformState's static mCheckUrl at a
 * LoopbackServer by reflection before init, so the check's posts can be read back with next().
 */
package com.lk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final List<String> results = new ArrayList<String>();
	/**
	 * One record serves init, login, pay and logout, so a string such as "[0:GameObj]" compares
	 * the whole callback list at once.
	 */
	private final BasePluginInterface.Callback record = (code, message) -> results.add(code + ":" + message);
	private Activity activity;
	private LoopbackServer checkServer;

	private void startCheckServer(int status) throws Exception {
		// Closes any server from an earlier call, since the marker test initialises twice; the
		// static field below is written with a null target.
		stopServer();
		checkServer = new LoopbackServer(status);
		Field url = BasePlatformState.class.getDeclaredField("mCheckUrl");
		url.setAccessible(true);
		url.set(null, checkServer.url("/activation.php"));
	}

	// the plugin as the engine starts it; the activation check goes to a loopback server
	private PluginInterface initPlugin(int checkStatus) throws Exception {
		startCheckServer(checkStatus);
		PluginInterface plugin = new PluginInterface();
		plugin.init(activity, "GameObj", record);
		return plugin;
	}

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The singleton keeps its state between tests, so the logged-out account and the unpaid
		// answer are restored each time.
		MiCommplatform.getInstance().setAccount(null);
		MiCommplatform.getInstance().setPayAnswer(MiCommplatform.PAY_UNPAID);
	}

	@After
	public void stopServer() {
		if (checkServer != null)
			checkServer.close();
	}

	@Test
	public void initReachesTheCallbackAfterTheApplicationsOwnInit() throws Exception {
		assertEquals("app-id-placeholder", MiCommplatform.getInstance().getAppInfo().getAppId());
		initPlugin(200);
		assertEquals("[0:GameObj]", results.toString());
	}

	@Test
	public void loginGivesTheAccountOrTheFailureCode() throws Exception {
		PluginInterface plugin = initPlugin(200);
		results.clear();
		plugin.login(activity, "", record);
		// With no account, login reports LOGIN_FAILED with an empty message.
		assertEquals("[" + MiCommplatform.LOGIN_FAILED + ":]", results.toString());

		results.clear();
		MiCommplatform.getInstance().setAccount(new MiAccountInfo(1001, "session-1"));
		plugin.login(activity, "", record);
		// substring(2) skips a one-digit code and its colon to reach the JSON.
		JSONObject login = new JSONObject(results.get(0).substring(2));
		assertEquals("1001", login.getString("uid"));
		assertEquals("session-1", login.getString("token"));
		assertTrue(login.getLong("time_stamp") > 0);
	}

	@Test
	public void payAnswersUnpaidUnlessTheStoreSaysPaid() throws Exception {
		PluginInterface plugin = initPlugin(200);
		results.clear();
		plugin.setPayCallback(record);
		plugin.pay("order-1", "6", "role-1", "gems", "60 gems", "p1", "10", "", "");
		MiCommplatform.getInstance().setPayAnswer(0);
		plugin.pay("order-2", "6", "role-1", "gems", "60 gems", "p1", "10", "", "");
		// The default answer gives code 1 and the paid answer 0 gives code 0, each with an empty
		// message.
		assertEquals("[1:, 0:]", results.toString());
	}

	@Test
	public void callsBeforeInitReachNoCallback() {
		PluginInterface plugin = new PluginInterface();
		MiCommplatform.getInstance().setAccount(new MiAccountInfo(1001, "session-1"));
		plugin.login(activity, "", record);
		plugin.logout("", record);
		plugin.deinit(record);
		assertTrue(results.isEmpty());
	}

	@Test
	public void theActivationCheckWritesItsMarkerOnlyOn200() throws Exception {
		File marker = activity.getFileStreamPath("lk-check-config");
		initPlugin(500);
		String refused = checkServer.next();
		assertNotNull("no activation check was posted", refused);
		// The body starts after the content-type line that LoopbackServer puts first; it carries
		// the game object name as gameid.
		assertEquals("GameObj", new JSONObject(refused.substring(refused.indexOf('\n') + 1)).getString("gameid"));
		// A refused check must not write the marker; the pause gives a background write time to
		// show up.
		Thread.sleep(200);
		assertFalse(marker.exists());

		initPlugin(200);
		String accepted = checkServer.next();
		assertTrue(new JSONObject(accepted.substring(accepted.indexOf('\n') + 1)).has("signature"));
		// Polls up to 100 times 50 ms, five seconds, for the accepted check's marker.
		for (int i = 0; i < 100 && !marker.exists(); i++)
			Thread.sleep(50);
		assertTrue(marker.exists());
	}

	@Test
	public void desRoundTripAndUnityFileCheck() throws Exception {
		byte[] key = "8bytekey".getBytes();
		byte[] secret = Utils.encrypt(key, "order-1|6".getBytes());
		// The ciphertext must differ from the plaintext and decrypt back to it with the same key.
		assertFalse("order-1|6".equals(new String(secret, "ISO-8859-1")));
		assertEquals("order-1|6", new String(Utils.decrypt(key, secret)));

		File file = File.createTempFile("engine", ".so");
		Files.write(file.toPath(), "engine".getBytes());
		UnityPlayer.currentActivity = activity;
		UnityPlayer.lastMessage = null;
		Utils utils = new Utils();
		utils.unity_init("CheckObj");
		utils.unity_check(4, file.getPath());
		// unity_check answers asynchronously through UnityPlayer, so the test polls up to five
		// seconds for lastMessage; its dll.md5 must equal Utils.MD5 of the file's bytes.
		for (int i = 0; i < 100 && UnityPlayer.lastMessage == null; i++)
			Thread.sleep(50);
		assertEquals("CheckObj", UnityPlayer.lastObject);
		assertEquals("onCheckFinish", UnityPlayer.lastMethod);
		assertEquals(Utils.MD5("engine".getBytes()), new JSONObject(UnityPlayer.lastMessage).getJSONObject("dll").getString("md5"));
	}
}
