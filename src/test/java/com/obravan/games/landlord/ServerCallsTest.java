/*
 * Each test starts the game server on loopback, launches the game, then signs in and pays through
 * the same static calls that Lua makes, waiting for each answer in the "Lua" log. The channel's
 * billing answers unpaid until a test sets ChannelSdk's static field paid, which stop sets back to
 * false. Answers are comma-separated: "1" and the data for success, "-1" for a failure, and "-2"
 * for a refused token.
 */
package com.obravan.games.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;

import com.obravan.sdk.common.utils.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ChannelSdk;
import standin.GameServer;

/** The Lua calls that ask the game server (its stand-in, on loopback). */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private HttpServer server;

	private BaseGame game;

	@Before
	public void start() throws Exception {
		// The server must be running before launch, because the game may call it as soon as it
		// starts.
		server = GameServer.start(app);
		game = GameHost.launch().get();
	}

	@After
	public void stop() throws Exception {
		server.stop(0);
		// paid is static, so it is cleared to make every test start unpaid.
		GameTest.field(ChannelSdk.class, "paid").set(null, false);
	}

	/** Only tests set the channel's billing to paid. */
	private static void setPaid() throws Exception {
		GameTest.field(ChannelSdk.class, "paid").set(null, true);
	}

	/** Signs in as the Lua scripts do; answers {"1", uid, token, uname}. */
	private static String[] login(int function) throws Exception {
		// startLogin signs in through the channel and then validates the sid with the server; the
		// split answer is the array that pay uses.
		BaseGame.startLogin(function);
		return GameHost.waitForLua("function " + function).split(",");
	}

	private static String pay(String[] user, int function) throws Exception {
		BaseGame.startPay("cp-1", "6", user[1], user[3], "coins", user[2], "c60", function);
		return GameHost.waitForLua("function " + function);
	}

	@Test
	public void loginAnswersTheAccountAndSavesBothTokens() throws Exception {
		String[] user = login(1);
		assertEquals(4, user.length);
		assertEquals("1", user[0]);
		assertTrue(user[1].matches("\\d+") && user[3].startsWith("guest"));
		// The token that Lua receives is also the one saved for getOrder.
		assertEquals(user[2], PrefUtil.getAccessToken(app));
		assertEquals(36, app.getSharedPreferences("obravan_sdk", 0).getString("refresh_token", "").length());
	}

	@Test
	public void refusedLoginRetriesValidateThreeTimesThenFails() throws Exception {
		// With the server stopped, each validate ends in onError with -1.
		server.stop(0);
		long start = SystemClock.uptimeMillis();
		BaseGame.startLogin(2);
		assertEquals("-1", GameHost.waitForLua("function 2"));
		// The four "Api" log lines are one for the first try and one for each of three retries.
		assertEquals(4, ShadowLog.getLogsForTag("Api").size());
		// The looper clock must show at least 12000 ms: 3000 ms plus 3000 ms for each of the three
		// retries.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000 + 3 * 3000);
	}

	@Test
	public void payOnAlipayChannelAnswersUnpaidThenPaidTradeNumber() throws Exception {
		String[] user = login(3);
		// While unpaid, the channel's billing fails and the answer is -1.
		assertEquals("-1", pay(user, 4));
		setPaid();
		assertTrue(pay(user, 5).matches("1,out_trade_no=O\\d+&total_fee=6.0&subject=coins"));
	}

	@Test
	public void payOnSupportedChannelTakesThePlainOrder() throws Exception {
		// Changing the CPID meta-data in place makes BaseGame take the plain order path on the
		// next pay.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("CPID", "mm_a");
		setPaid();
		assertTrue(pay(login(6), 7).matches("1,O\\d+"));
	}

	@Test
	public void payWithRefusedTokenAnswersMinusTwo() throws Exception {
		// The server refuses a token it never issued (code 105), which reaches Lua as -2.
		BaseGame.startPay("cp-1", "6", "10001", "guest1", "coins", "not-issued", "c60", 8);
		assertEquals("-2", GameHost.waitForLua("function 8"));
	}

	@Test
	public void fastPayTakesThePlainOrderThenPays() throws Exception {
		String[] user = login(9);
		setPaid();
		BaseGame.startFastPay("cp-1", "6", user[1], user[3], "coins", user[2], "c60", 10);
		assertTrue(GameHost.waitForLua("function 10").matches("1,O\\d+"));
	}

	@Test
	public void accountSwitchInGameCenterValidatesAgain() throws Exception {
		String[] first = login(11);
		BaseGame.showCenter(12);
		// The positive button accepts the account switch, which the server then validates again;
		// the new uid must differ from the first one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String[] switched = GameHost.waitForLua("function 12").split(",");
		assertEquals("1", switched[0]);
		assertNotEquals(first[1], switched[1]);

		// Opened from Java rather than through showCenter, the game center answers the global
		// SDKShowCenterCallBack instead of a numbered function.
		game.sdkGameCenter();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(GameHost.waitForLua("SDKShowCenterCallBack").startsWith("1,"));
	}
}
