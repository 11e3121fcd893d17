package com.obravan.games.landlord;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obravan.sdk.common.utils.BaseUtils;

/** The background timer that BaseGame binds and that its alarm starts every 5 s. */
public class bgTimerAlarmService extends Service {

	private static final String TAG = "bgTimerAlarmService";

	private final AlarmBinder binder = new AlarmBinder();

	public class AlarmBinder extends Binder {
		public bgTimerAlarmService getService() {
			return bgTimerAlarmService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Called once the game is bound; the alarm's ticks then keep the service alive. */
	public void setCallBack() {
		BaseUtils.D(TAG, "bound to the game");
	}
}
