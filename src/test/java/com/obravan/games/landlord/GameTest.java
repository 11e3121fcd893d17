/*
 * Starts the launcher activity through GameHost.launch, makes the static calls that Lua makes and
 * checks the answers. Each answer is read from the "Lua" log with waitForLua, and the tests drive
 * the main looper's clock with idle. The SDK listeners and the progress dialog are static fields,
 * which the tests reach by reflection through field.
 */
package com.obravan.games.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.umeng.fb.ConversationActivity;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The Lua calls and activity events that need no game server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** A stand-in's static field, which only its service would otherwise reach. */
	static Field field(Class<?> owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on owner itself; setAccessible allows
		// private ones, and because they are static the tests pass null as the instance.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * This advances the main looper's clock and runs every task that falls due; idle(0) runs only
	 * the tasks already due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void launchEnablesPushHoldsWakeLockAndChecksForUpdates() throws Exception {
		// The listener is cleared first, so finding it set later shows that this launch set it.
		field(UmengUpdateAgent.class, "dialogListener").set(null, null);
		BaseGame game = GameHost.launch().get();
		assertFalse(UmengRegistrar.getRegistrationId(game).isEmpty());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The update check is registered 3000 ms after launch: at 2900 ms the listener is still
		// null, and after 100 ms more it is set.
		idle(2900);
		assertEquals(null, field(UmengUpdateAgent.class, "dialogListener").get(null));
		idle(100);
		UmengDialogButtonListener dialog =
				(UmengDialogButtonListener) field(UmengUpdateAgent.class, "dialogListener").get(null);
		UmengDownloadListener download =
				(UmengDownloadListener) field(UmengUpdateAgent.class, "downloadListener").get(null);
		// PD is reset so that assertNotNull shows that onClick(5) made the dialog.
		BaseGame.Myhandler.PD = null;
		// Status 5 keeps the game open and prepares the download progress; statuses 6 and 7,
		// checked below, finish the game.
		dialog.onClick(5);
		assertNotNull(BaseGame.Myhandler.PD);
		assertFalse(game.isFinishing());
		download.OnDownloadStart();
		download.OnDownloadUpdate(40);
		assertTrue(BaseGame.Myhandler.PD.isShowing());
		assertEquals(40, BaseGame.Myhandler.PD.getProgress());
		// The end of the download hides the progress and finishes the game.
		download.OnDownloadEnd(0, null);
		assertFalse(BaseGame.Myhandler.PD.isShowing());
		assertTrue(game.isFinishing());

		for (int status : new int[] {6, 7}) {
			game = GameHost.launch().get();
			idle(3000);
			((UmengDialogButtonListener) field(UmengUpdateAgent.class, "dialogListener").get(null))
					.onClick(status);
			assertTrue(game.isFinishing());
		}
	}

	@Test
	public void pauseReleasesWakeLockAndResumeTakesItAgain() throws Exception {
		ActivityController<? extends BaseGame> controller = GameHost.launch();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Pausing releases the lock; resuming takes a new one, which is then the latest.
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		StringBuilder analytics = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			analytics.append(item.msg).append(';');
		}
		// Each activity event is logged once, in order, under the activity's simple name.
		assertEquals("onResume LandlordActivity;onPause LandlordActivity;onResume LandlordActivity;",
				analytics.toString());
	}

	@Test
	public void getCPIDAnswersTheChannelId() throws Exception {
		GameHost.launch();
		BaseGame.getCPID(1);
		// The answer is the CPID meta-data of the test manifest.
		assertEquals("jyddz_a", GameHost.waitForLua("function 1"));
	}

	@Test
	public void getVersionAnswersTheVersionName() throws Exception {
		GameHost.launch();
		BaseGame.getVersion(2);
		assertEquals("1.0.0", GameHost.waitForLua("function 2"));
	}

	@Test
	public void getOperatorAnswersEachOperatorAndUnknown() throws Exception {
		GameHost.launch();
		String[] simOperators = {"46000", "46001", "46003", "31026"};
		// Each of the three known codes answers the index of its operator in the enum, and
		// "31026", which is in no list, answers 3.
		String[] answers = {"0", "1", "2", "3"};
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < simOperators.length; i++) {
			shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(simOperators[i]);
			BaseGame.getOperator(10 + i);
			assertEquals(answers[i], GameHost.waitForLua("function " + (10 + i)));
		}
	}

	@Test
	public void shareReachesTheShareServiceOnTheMainThread() throws Exception {
		GameHost.launch();
		// Share is called from a thread other than main; until the main looper runs, nothing has
		// been logged, so the sharing is posted to the main thread.
		Thread lua = new Thread(() -> {
			BaseGame.Share("I won", null);
			BaseGame.Share("My hand", "res/drawable/ic_launcher.png");
		});
		lua.start();
		lua.join();
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").isEmpty());
		idle(0);
		assertEquals("share \"I won\"", ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
		// A call with an image path shares the image at its size, here 48x48.
		assertEquals("share \"My hand\" with image 48x48",
				ShadowLog.getLogsForTag("UMSocialService").get(1).msg);
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() throws Exception {
		BaseGame game = GameHost.launch().get();
		BaseGame.feedback();
		assertEquals(ConversationActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payRefusesBadMoneyAndBadUser() throws Exception {
		GameHost.launch();
		// In turn: empty, zero and non-numeric money, a non-numeric uid, and an empty token.
		String[][] calls = {
				{"", "7", "guest1", "t"}, {"0", "7", "guest1", "t"}, {"six", "7", "guest1", "t"},
				{"6", "x", "guest1", "t"}, {"6", "7", "guest1", ""}};
		for (int i = 0; i < calls.length; i++) {
			BaseGame.startPay("cp", calls[i][0], calls[i][1], calls[i][2], "coins", calls[i][3], "c", 20 + i);
			// Each refused call answers -1 without reaching the server.
			assertEquals("-1", GameHost.waitForLua("function " + (20 + i)));
		}
		// Each refusal also shows exactly one toast.
		assertEquals(calls.length, ShadowToast.shownToastCount());
	}
}
