/*
 * Connects a Cocos2d-x Lua game to channel SDKs, Umeng services and a server API, leaving SDK
 * init, login, payment, game center and user validation to subclasses through abstract methods.
 * Lua calls static entry points such as startLogin, startPay, getCPID and Share. Each one records
 * or receives a Lua function handle, moves to the UI thread or a Handler, and later answers Lua on
 * the GL thread, mostly through setLuaCallback, which releases the handle after one call. Shared
 * static state (s_instance, LuaCallback, the handlers and the retry counters) is set up in
 * onCreate, so the entry points assume onCreate has already run. A screen wake lock is held from
 * onCreate or onResume until onPause.
 */
package com.obravan.games.landlord;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obravan.games.landlord.net.Api;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.BaseConstant;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.PrefUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public abstract class BaseGame extends Cocos2dxActivity {

	/**
	 * Called once from onCreate after the share handler exists but before myHandler is created, so
	 * an implementation cannot post to myHandler while it runs.
	 */
	public abstract void initSDK();

	/**
	 * Invoked on the UI thread from the MSG_INIT_FINISH branch of Myhandler once init is judged
	 * ready.
	 */
	public abstract void sdkLogin();

	/**
	 * Invoked from the order-request success callbacks in startPay with the server-issued order
	 * id, which replaces the orderId passed to startPay; the last argument receives the caller's
	 * itemId.
	 */
	public abstract void sdkPay(String orderId, double payMoney,
			String uidStr, String usernameStr, String payName, String tokenStr,
			String sdkType);

	/**
	 * Run on the UI thread by showCenter after LuaCallback has been set to that call's handle.
	 */
	public abstract void sdkGameCenter();

	/**
	 * Called by Myhandler for MSG_VALIDATE and for each MSG_WAIT_VALIDATE retry; a login error in
	 * MyApiRequestListener schedules those retries.
	 */
	public abstract void validate();

	static final String TAG = BaseGame.class.getSimpleName();

	/**
	 * Numeric forms of the results that Lua receives as strings: "1" from setLuaCallbackSuccess,
	 * "-1" from setLuaCallbackError, and "-2" when getAliPayOrder fails with status 105.
	 */
	static final int RESULT_SUCCESS = 1;

	static final int RESULT_FAIL = -1;

	static final int RESULT_SUCCESS_NEED_NOTIFY = 0;

	static final int RESULT_FAIL_TOKEN = -2;

	/**
	 * Caps both initRetryTime and validateRetryTime, so a pending login or validation is retried
	 * at most three times.
	 */
	static int MAX_RETRY = 3;

	/**
	 * What-codes for Myhandler; HANDLER_SHARE goes to the separate share handler, so its value of
	 * 1 never collides with MSG_VALIDATE.
	 */
	static final int MSG_INIT_FINISH = 0x00000000;

	static final int MSG_VALIDATE = 0x00000001;

	static final int MSG_UPDATE = 0x00000002;

	static final int MSG_WAIT_VALIDATE = 0x00000003;

	/**
	 * Counts validate retries started by login errors; it resets to 0 on login success or after
	 * the final failure is reported.
	 */
	private static int validateRetryTime = 0;

	/**
	 * Incremented each time MSG_INIT_FINISH finds init not ready and reschedules itself.
	 */
	static int initRetryTime = 0;

	private static final int HANDLER_SHARE = 1;

	/**
	 * Handle of the Lua function waiting for the current result. startPay, startLogin and
	 * showCenter set it, and setLuaCallback clears it to 0. A value of 0 or below makes
	 * setLuaCallback drop the result, and only one request can be pending because each new call
	 * overwrites it.
	 */
	static int LuaCallback;

	/**
	 * The live activity, set in onCreate and used by every static entry point.
	 */
	static BaseGame s_instance;

	static Myhandler myHandler;

	/**
	 * Starts true; the base checkInit sets it to false, after which MSG_INIT_FINISH calls sdkLogin
	 * without rechecking.
	 */
	static boolean isCallback = true;

	/**
	 * Appended as a fifth field to the login result string when non-empty.
	 */
	private static String serverAddress;

	/**
	 * Static so onResume and onPause share it; null means no lock is currently held.
	 */
	private static PowerManager.WakeLock mWakeLock;

	/**
	 * Alarm intent used by Bind and cancelled by unBind.
	 */
	private PendingIntent pendingIntent;
	/**
	 * True while the repeating alarm set by Bind is active.
	 */
	private boolean bgTimerflag = false;
	/**
	 * True only after onServiceConnected has run, so unBind calls unbindService only for a binding
	 * that actually connected.
	 */
	private boolean connflag = false;

	/**
	 * Created in onCreate on the main thread, so the share work that Share posts runs on the UI
	 * thread whatever thread Lua calls from.
	 */
	private static Handler handler;

	private static final int INIT_DELAY = 3000;

	/**
	 * 不走支付宝的包
	 */
	static final List<String> SUPPORTED_LIST = new ArrayList<String>();
	static {
		// Channel ids whose packages skip getAliPayOrder: startPay looks up BaseUtils.getCPID in
		// this list and uses Api.getOrder for listed channels.
		SUPPORTED_LIST.add(BaseConstant.POP_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.MMY_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.OPPO_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.SKY_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.PADA_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.ELU_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.LS_CHANNEL_ID);
		SUPPORTED_LIST.add(BaseConstant.MM_CHANNEL_ID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before initSDK so the subclass and the static entry points can reach the activity.
		s_instance = this;
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"XYTEST");
		// Acquired here and again in onResume only when onPause has released it.
		mWakeLock.acquire();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
					case HANDLER_SHARE:
						UMengShare(msg.getData().getString("text"),
								msg.getData().getString("image"));
						break;
					default:
						break;
				}
			}
		};

		initSDK();

		myHandler = new Myhandler();

		// Starts the update check 3000 ms after launch through MSG_UPDATE.
		myHandler.sendEmptyMessageDelayed(MSG_UPDATE, 3000);
	}

	/**
	 * Regular purchase: delegates with isFast false, so channels not in SUPPORTED_LIST go through
	 * getAliPayOrder.
	 */
	public static void startPay(String orderId, final String payStr,
			final String uidStr, final String usernameStr, final String payName,
			final String tokenStr, final String itemId,
			final int luaCallbackFunction) {
		startPay(orderId, payStr, uidStr, usernameStr, payName, tokenStr, itemId, luaCallbackFunction, false);
	}

	/**
	 * Fast purchase: always uses Api.getOrder and then sdkFastPay, because isFast bypasses the
	 * channel check.
	 */
	public static void startFastPay(String orderId, final String payStr, final String uidStr, final String usernameStr,
			final String payName, final String tokenStr, final String itemId,
			final int luaCallbackFunction) {
		startPay(orderId, payStr, uidStr, usernameStr, payName, tokenStr, itemId, luaCallbackFunction, true);
	}

	/**
	 * Runs on the UI thread because it shows toasts. Checks run in order (amount, then user
	 * parameters, then init), and the first failure answers "-1" and stops. For example, payStr
	 * "0" fails checkPayMoney, and uidStr "abc" fails checkUserParam.
	 */
	protected static void startPay(String orderId, final String payStr, final String uidStr, final String usernameStr,
			final String payName, final String tokenStr, final String itemId,
			final int luaCallbackFunction, final boolean isFast) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("开始购买........................");
				// The token is saved before any check runs.
				PrefUtil.setAccessToken(s_instance.getApplicationContext(), tokenStr);
				LuaCallback = luaCallbackFunction;

				if (!checkPayMoney(payStr)) {
					// 为0或未填写
					setLuaCallbackError();
				} else if (!checkUserParam(uidStr, usernameStr, tokenStr)) {
					setLuaCallbackError();
				} else {
					// checkInit runs before isCallback is read, so the base version, which returns
					// true and clears isCallback, never takes this error branch.
					if (!s_instance.checkInit() && isCallback) {
						setLuaCallbackError();
					} else {
						// Cannot throw here because checkPayMoney has already parsed the same
						// string.
						final double payMoney = Double.parseDouble(payStr);

						if (!SUPPORTED_LIST.contains(BaseUtils.getCPID(s_instance.getApplicationContext()))
								&& !isFast) {
							Api.getAliPayOrder(s_instance.getApplicationContext(), tokenStr,
									new ApiRequestListener() {
										@Override
										public void onSuccess(int method, Object obj) {
											BaseUtils.D(TAG, "***********startPay****************");
											// The server's order id replaces the caller's orderId
											// for the SDK payment.
											String orderId = (String) ((HashMap) obj).get(BaseConstant.ALIPAY_PARAM);
											s_instance.sdkPay(orderId, payMoney,
													uidStr, usernameStr,
													payName, tokenStr, itemId);
										}

										@Override
										public void onError(int method, int statusCode) {
											Toast.makeText(s_instance, "获取订单号失败!", Toast.LENGTH_SHORT).show();
											BaseUtils.E(TAG, "********获取订单号失败，statusCode = " + statusCode);
											// Status 105 answers "-2" instead of the generic "-1".
											if (105 == statusCode) {
												BaseGame.setLuaCallback(LuaCallback, "-2");
											} else {
												setLuaCallbackError();
											}
										}
									}, orderId, payMoney, payName, payName);
						} else {
							Api.getOrder(s_instance.getApplicationContext(),
									new ApiRequestListener() {
										@Override
										public void onSuccess(int method, Object obj) {
											BaseUtils.D(TAG, "***********startPay****************");
											String orderId = (String) ((HashMap) obj).get(BaseConstant.ORDERNO);
											// isFast routes to sdkFastPay; a listed channel
											// without isFast goes to sdkPay.
											if (isFast) {
												s_instance.sdkFastPay(orderId, payMoney, uidStr, usernameStr, payName, tokenStr, itemId);
											} else {
												s_instance.sdkPay(orderId, payMoney, uidStr, usernameStr, payName, tokenStr, itemId);
											}

										}

										@Override
										public void onError(int method, int statusCode) {
											Toast.makeText(s_instance, "获取订单号失败!", Toast.LENGTH_SHORT).show();
											BaseUtils.E(TAG, "********获取订单号失败，statusCode = " + statusCode);
											setLuaCallbackError();
										}
									}, orderId, payName, payMoney);
						}
					}
				}
			}
		});
	}

	@SuppressLint("ShowToast")
	static boolean checkPayMoney(String money) {
		boolean result = false;
		if (TextUtils.isEmpty(money)) {
			Toast.makeText(s_instance, "亲,你肯定没有填支付金额啊!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				double nMoney = Double.parseDouble(money);
				if (nMoney == 0) {
					Toast.makeText(s_instance, "亲,支付金额必须大于0吧!", Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(s_instance, "亲,支付金额填写有误!", Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	/**
	 * Requires uidStr to parse as a positive int and both username and token to be non-empty; a
	 * null or non-numeric uid throws inside parseInt and gets the same re-login toast.
	 */
	static boolean checkUserParam(final String uidStr, final String username,
			final String tokenStr) {
		boolean result = false;

		int uid;
		try {
			uid = Integer.parseInt(uidStr);
		} catch (Exception e) {
			Toast.makeText(s_instance, "亲,请重新登录!", Toast.LENGTH_SHORT).show();
			return result;
		}

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tokenStr)
				|| uid <= 0) {
			Toast.makeText(s_instance, "亲,请重新登录!", Toast.LENGTH_SHORT).show();
			System.out.println("USERNAME:" + username);
			// Prints only whether the token is empty, never its value.
			System.out.println("TOKEN:" + (TextUtils.isEmpty(tokenStr) ? "empty" : "***"));
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Not posted to the UI thread: it calls checkInit on the caller's thread, then has Myhandler
	 * run MSG_INIT_FINISH at once, or after INIT_DELAY when init is not ready.
	 */
	public static void startLogin(int luaCallbackFunction) {
		BaseUtils.D(TAG, "***********startLogin****************");
		LuaCallback = luaCallbackFunction;

		if (s_instance.checkInit() && isCallback) {
			myHandler.sendEmptyMessage(MSG_INIT_FINISH);
		} else {
			// 延迟3s
			myHandler.sendEmptyMessageDelayed(MSG_INIT_FINISH, INIT_DELAY);
		}
	}

	public static void showCenter(final int luaCallbackFunction) {

		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LuaCallback = luaCallbackFunction;

				s_instance.sdkGameCenter();
			}
		});
	}

	/**
	 * Packs the text and image path into a Bundle and posts HANDLER_SHARE to the main-thread
	 * handler.
	 */
	public static void Share(String text, String fileName) {
		Message msg = new Message();
		msg.what = HANDLER_SHARE;
		Bundle msgData = new Bundle();
		msgData.putString("text", text);
		msgData.putString("image", fileName);
		Log.v("--------Share", "Share");
		msg.setData(msgData);
		handler.sendMessage(msg);
	}

	/**
	 * Sets the text, attaches an image only when fileName is non-empty, then opens the Umeng share
	 * panel; any exception is printed and swallowed, and no Lua callback is made on either path.
	 */
	public static void UMengShare(String text, String fileName) {

		try
		{
			UMSocialService controller = UMServiceFactory
					.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

			controller.setShareContent(text);
			Log.v("bbbbb", "message");
			if (fileName != null && fileName.length() > 0)
			{
				Bitmap b = BitmapFactory.decodeFile(fileName);
				UMImage imageurl = new UMImage(s_instance, b);
				if (imageurl != null)
				{
					controller.setShareMedia(imageurl);
					Log.v("aaaaa", "message");
				}
			}

			controller.openShare(s_instance, false);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens Umeng's feedback activity from the current activity.
	 */
	public static void feedback() {
		FeedbackAgent agent = new FeedbackAgent(s_instance);
		agent.startFeedbackActivity();
	}

	/**
	 * Reads the channel id on the UI thread, forces onResume and window focus as the other
	 * callbacks do, then calls Lua on the GL thread and releases the handle, so each handle is
	 * answered once.
	 */
	public static void getCPID(final int luaCallbackFunction) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String cpid = BaseUtils.getCPID(s_instance.getApplicationContext());
				s_instance.Resume();
				s_instance.onWindowFocusChanged(true);

				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, cpid);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
					}
				});
			}

		});
	}

	/**
	 * Same pattern as getCPID, answering with the version name.
	 */
	public static void getVersion(final int luaCallbackFunction) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String version = BaseUtils.getVersionName(s_instance.getApplicationContext());
				s_instance.Resume();
				s_instance.onWindowFocusChanged(true);

				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, version);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
					}
				});
			}

		});
	}

	/**
	 * Base readiness check that always reports ready and clears isCallback; an override that
	 * returns false while isCallback is true drives the retries in MSG_INIT_FINISH and the init
	 * error in startPay.
	 */
	public boolean checkInit() {
		isCallback = false;
		return true;
	}

	/**
	 * Default does nothing, so startFastPay sends no Lua answer unless a subclass overrides this.
	 */
	public void sdkFastPay(String orderId, double payMoney, String uidStr,
			String usernameStr, String payName, String tokenStr, String sdkType) {
		// do nothing
	}

	/**
	 * Public wrapper so static code can run the protected onResume.
	 */
	public void Resume() {
		onResume();
	}

	@Override
	protected void onResume() {
		// The null check keeps the many Resume calls made before callbacks from stacking wake-lock
		// acquisitions.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");

			mWakeLock.acquire();
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Releasing and nulling the lock lets the next onResume acquire a fresh one.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Undoes Bind, unbinding only if the service connected and cancelling the alarm only if Bind
	 * set it, then resets both flags.
	 */
	private void unBind() {
		// unBind
		if (connflag == true) {
			unbindService(conn);
			connflag = false;
		}
		if (bgTimerflag == true) {
			AlarmManager tmpTimer = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			tmpTimer.cancel(pendingIntent);
			bgTimerflag = false;
		}
	}

	/**
	 * Acts only when no alarm is set: drops any earlier binding, binds bgTimerAlarmService, and
	 * schedules a wakeup alarm that starts the service 1 s from now and every 5000 ms after that.
	 */
	private void Bind() {
		if (!bgTimerflag) {
			// unBind
			if (connflag) {
				unbindService(conn);
				connflag = false;
			}
			// Bind
			Intent timeserv = new Intent(s_instance, bgTimerAlarmService.class);
			this.bindService(timeserv, conn, BIND_AUTO_CREATE);

			pendingIntent = PendingIntent.getService(s_instance, 0,
					timeserv, 0);
			AlarmManager alarmTiming = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);

			// 1秒后发出，每5000毫秒发一次
			alarmTiming.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 1 * 1000, 5000,
					pendingIntent);
			bgTimerflag = true;
		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder class to reach the service instance.
			bgTimerAlarmService.AlarmBinder binderAlarm = (bgTimerAlarmService.AlarmBinder) service;
			bgTimerAlarmService myService = binderAlarm.getService();
			myService.setCallBack();
			connflag = true;
		}

	};

	/**
	 * Answers a Lua function once. A handle of 0 or below is logged and dropped; otherwise
	 * LuaCallback is cleared, the activity is resumed and focused, and the call plus the handle
	 * release run on the GL thread. Because LuaCallback is cleared first, a later
	 * setLuaCallbackError for the same request finds 0 and does nothing.
	 */
	static void setLuaCallback(final int callback, final String result) {
		BaseUtils.D(TAG, "setLuaCallback ========" + result);

		if (callback <= 0) {
			BaseUtils.E(TAG, " callback is null");
			return;
		}

		LuaCallback = 0;

		s_instance.Resume();
		s_instance.onWindowFocusChanged(true);

		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			}
		});
	}

	static void setLuaCallbackError() {
		setLuaCallback(LuaCallback, "-1");
	}

	static void setLuaCallbackSuccess() {
		setLuaCallback(LuaCallback, "1");
	}

	/**
	 * For example, tradeNo "A1" produces "1,A1".
	 */
	static void setLuaCallbackPaySuccess(String tradeNo) {
		String result = "1," + tradeNo;
		setLuaCallback(LuaCallback, result);
	}

	/**
	 * Calls a Lua global function by name instead of by handle, so nothing is released and
	 * LuaCallback stays unchanged.
	 */
	private static void setGlobalLuaCallback(final String callbackName, final String result) {
		BaseUtils.E(TAG, "setGlobalLuaCallback ========>> name : " + callbackName + ", resutl : " + result);
		s_instance.Resume();
		s_instance.onWindowFocusChanged(true);

		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						callbackName, result);
			}
		});
	}

	public static void getOperator(final int luaCallbackFunction) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Maps Operators_10086 to 0, Operators_10010 to 1 and Operators_10000 to 2; any
				// other operator, or a null lookup, gives 3.
				int operators = 3;
				MobileNetworkOperators operator = MobileNetworkOperators.getOperators(s_instance.getApplicationContext());
				if (operator != null) {
					switch (operator) {
					case Operators_10086:
						operators = 0;
						break;
					case Operators_10010:
						operators = 1;
						break;
					case Operators_10000:
						operators = 2;
						break;
					default:
						operators = 3;
						break;
					}
				}
				final String result = String.valueOf(operators);
				s_instance.Resume();
				s_instance.onWindowFocusChanged(true);
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, result);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
					}
				});
			}

		});
	}

	static {
		// Loads the native game library when the class is initialized, before any instance exists.
		System.loadLibrary("game");
	}

	/**
	 * Created on the main thread in onCreate, so its messages run there; it drives the login
	 * retries, the validation retries and the update flow.
	 */
	static class Myhandler extends Handler {
		/**
		 * Last update response with status 0, which the dialog listener uses to look up a
		 * downloaded file.
		 */
		UpdateResponse UpdateInfo;
		/**
		 * Static dialog created only when dialog status 5 finds no downloaded file; the download
		 * listener shows, updates and dismisses it.
		 */
		static ProgressDialog PD;

		public static void createDeterminateProgressDialog(Context context) {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle("更新中");
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			PD = progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what)
			{
				case MSG_INIT_FINISH:
					// Myhandler already runs on the main thread, so runOnUiThread runs this at
					// once.
					s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BaseUtils.E(TAG, "startLogin--> runOnUiThread ");
							try {
								if (isCallback) {
									if (!s_instance.checkInit()) {
										// A not-ready init reschedules itself INIT_DELAY later;
										// once initRetryTime reaches MAX_RETRY, only the failure
										// toast and a log line follow, with no Lua answer.
										if (initRetryTime < MAX_RETRY) {
											myHandler
													.sendEmptyMessageDelayed(
															MSG_INIT_FINISH,
															INIT_DELAY);
											initRetryTime++;
										} else {
											Toast.makeText(s_instance,
													"登录失败", Toast.LENGTH_SHORT)
													.show();
											BaseUtils.E(TAG,
													"login 初始化时间过长，发生错误");
										}
									} else {
										s_instance.sdkLogin();
									}
								} else {
									s_instance.sdkLogin();
								}
							} catch (Exception e) {
								Toast.makeText(s_instance, "登录失败",
										Toast.LENGTH_SHORT).show();
								BaseUtils.E(TAG, "PopGameSDK.login 错误-->"
										+ e.getMessage());
							}
						}
					});

					break;
				case MSG_VALIDATE:
					s_instance.validate();
					BaseUtils.E(TAG, "Token = " + UmengRegistrar.getRegistrationId(s_instance));

					break;
				case MSG_UPDATE:

					// The update check is started before the listeners below are registered.
					UmengUpdateAgent.setDefault();
					UmengUpdateAgent.update(s_instance);
					UmengUpdateAgent.setUpdateCheckConfig(false);

					UmengUpdateAgent
							.setUpdateListener(new UmengUpdateListener() {
								@Override
								public void onUpdateReturned(int updateStatus,
										UpdateResponse updateInfo) {
									switch (updateStatus) {
										case 0:
											// Stored only for status 0 so that status 5 in the
											// dialog listener can look up the downloaded file.
											UpdateInfo = updateInfo;
											break;
										default:
											break;
									}
								}
							});
					UmengUpdateAgent
							.setDownloadListener(new UmengDownloadListener() {
								@Override
								public void OnDownloadStart() {
									PD.show();
								}

								@Override
								public void OnDownloadUpdate(int progress) {
									PD.setProgress(progress);
								}

								@Override
								public void OnDownloadEnd(int result, String file) {
									PD.dismiss();
									// The game closes when a download ends, whatever the result.
									s_instance.finish();
								}
							});
					UmengUpdateAgent
							.setDialogListener(new UmengDialogButtonListener() {
								@Override
								public void onClick(int status) {
									switch (status) {
										// Status 5 finishes the game if the update file already
										// exists; otherwise it creates the progress dialog used by
										// the download listener. Statuses 6 and 7 also finish the
										// game.
										case 5:
											File file = UmengUpdateAgent
													.downloadedFile(
															s_instance,
															UpdateInfo);
											if (file != null && file.exists()) {
												s_instance.finish();
											} else {
												createDeterminateProgressDialog(s_instance);
											}
											break;
										case 6:
											s_instance.finish();
											break;
										case 7:
											s_instance.finish();
											break;
										default:
											break;
									}
								}
							});
					break;
				case MSG_WAIT_VALIDATE: {
					// With MAX_RETRY 3, the first three passes call validate; the fourth reports
					// "-1" and resets the counter for the next login.
					if (validateRetryTime < MAX_RETRY) {
						s_instance.validate();
						validateRetryTime++;
						BaseUtils.E(TAG, "********验证用户, 正在进行第"
								+ validateRetryTime + "次尝试*********");
					} else {
						BaseUtils.E(TAG, "********验证用户失败，"
								+ validateRetryTime + "次尝试完成*********");
						setLuaCallbackError();
						validateRetryTime = 0;
					}
				}
				default:
					break;
			}
		}
	}

	/**
	 * Handles login API results: on success it stores the tokens and answers Lua; on error it
	 * schedules a validate retry 3000 ms later.
	 */
	static class MyApiRequestListener implements ApiRequestListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int method, Object obj) {
			switch (method) {
			case Api.ACTION_LOGIN:
				HashMap<String, Object> result = (HashMap<String, Object>) obj;
				String uid = (String) result.get(BaseConstant.UID);
				String token = (String) result.get(BaseConstant.ACCESSTOKEN);
				String refreshToken = (String) result.get(BaseConstant.REFRESHTOKEN);
				PrefUtil.setAccessToken(
						s_instance.getApplicationContext(), token);
				PrefUtil.setRefreshToken(
						s_instance.getApplicationContext(), refreshToken);
				String uname = (String) result.get(BaseConstant.USERNAME);

				// For example, uid "42", token "t" and username "u" give "1,42,t,u", followed by
				// ",address" when serverAddress is set.
				String resultStr = "1" + "," + uid + "," + token + "," + uname;
				if (!TextUtils.isEmpty(serverAddress)) {
					resultStr += "," + serverAddress;
				}
				BaseUtils.E(TAG, "********验证用户成功，"
						+ (validateRetryTime + 1) + "次尝试*********");
				validateRetryTime = 0;
				// Without a pending handle, the result goes to the Lua global
				// SDKShowCenterCallBack instead.
				if (LuaCallback > 0) {
					setLuaCallback(LuaCallback, resultStr);
				} else {
					setGlobalLuaCallback("SDKShowCenterCallBack", resultStr);
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onError(int method, int statusCode) {
			BaseUtils.E(TAG, "********MyApiRequestListener onError, statusCode = " + statusCode);
			switch (method) {
			case Api.ACTION_LOGIN:
				// Goes through MSG_WAIT_VALIDATE, which counts attempts against MAX_RETRY.
				myHandler.sendEmptyMessageDelayed(MSG_WAIT_VALIDATE, 3000);
				break;

			default:
				break;
			}
		}
	}

}
