// Runs the game: Robolectric stands in for the device that hosts the game. This starts the game
// server's stand-in, launches the manifest's launcher activity and makes the calls that the game's
// Lua scripts make; each answer that reaches Lua shows in the output as "I/Lua: ...".
package com.obravan.games.landlord;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		HttpServer server = GameServer.start(RuntimeEnvironment.getApplication());
		try {
			launch();
			BaseGame.getCPID(1);
			BaseGame.getVersion(2);
			BaseGame.getOperator(3);
			BaseGame.startLogin(4);
			String[] login = waitForLua("function 4").split(",");
			BaseGame.startPay("cp-1", "6", login[1], login[3], "60 coins", login[2], "coins60", 5);
			waitForLua("function 5");
		} finally {
			server.stop(0);
		}
	}

	/** Launches the manifest's launcher activity, as the device does. */
	public static ActivityController<? extends BaseGame> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends BaseGame> game = Class.forName(intent.getComponent().getClassName())
				.asSubclass(BaseGame.class);
		return Robolectric.buildActivity(game, intent).setup();
	}

	/**
	 * Runs the main looper, its clock 100 ms a step, while answers come from the server, until the
	 * Lua function (as "function 4", or a global one's name) has its answer, and returns it.
	 */
	public static String waitForLua(String function) throws InterruptedException {
		for (int step = 0; step < 600; step++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
				if (item.msg.startsWith(function + " <- ")) {
					return item.msg.substring(function.length() + 4);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		throw new AssertionError("no answer reached Lua " + function);
	}
}
