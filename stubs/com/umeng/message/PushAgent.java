// Stand-in for Umeng's push SDK (no registry serves it): enabling push registers the device
// under a random id, kept in shared preferences; no message arrives.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

	static final String PREFS = "umeng_push";

	static final String REGISTRATION_ID = "registration_id";

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void enable() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(REGISTRATION_ID)) {
			prefs.edit().putString(REGISTRATION_ID, UUID.randomUUID().toString()).apply();
		}
	}
}
