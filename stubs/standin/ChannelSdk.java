// Stand-in for the channel's third-party SDK (sign-in, pay, game center), which is not rebuilt.
// Sign-in gives this device's guest account, the game center offers to switch to another guest
// account, and the billing answers unpaid.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class ChannelSdk {

	public static final int OK = 0;

	public static final int FAIL = -1;

	private static final String TAG = "ChannelSdk";

	public interface Callback {
		void onResult(int code, String data);
	}

	/** The billing answers unpaid; only test code sets this. */
	static boolean paid = false;

	private static boolean initialised = false;

	private static int account = 1;

	public static void init(Context context) {
		initialised = true;
	}

	/** Answers the signed-in account's session, or FAIL before init. */
	public static void login(Activity activity, Callback callback) {
		if (initialised) {
			callback.onResult(OK, "guest" + account);
		} else {
			callback.onResult(FAIL, null);
		}
	}

	/** Answers the trade number, which is the order's id, once paid. */
	public static void pay(Activity activity, String orderId, double money, String name,
			Callback callback) {
		Log.i(TAG, "pay " + money + " for " + name + ", order " + orderId + (paid ? ": paid" : ": unpaid"));
		callback.onResult(paid ? OK : FAIL, paid ? orderId : null);
	}

	/** Shows the center; switching the account answers the new account's session. */
	public static void openCenter(Activity activity, final Callback switchCallback) {
		new AlertDialog.Builder(activity)
				.setTitle("Game center")
				.setMessage("Signed in as guest" + account)
				.setPositiveButton("Switch account", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						account++;
						switchCallback.onResult(OK, "guest" + account);
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}
}
