// Stand-in for Umeng's push SDK (no registry serves it): the id that PushAgent.enable() registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.REGISTRATION_ID, "");
	}
}
