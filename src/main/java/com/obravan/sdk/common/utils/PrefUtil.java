/*
 * Keeps the access and refresh tokens in the app's private preferences file, under keys from
 * BaseConstant. Login saves them, and getOrder reads the access token back.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static final String PREFS = "obravan_sdk";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAccessToken(Context context) {
        // When no token has been saved, the empty string is returned.
        return getPrefs(context).getString(BaseConstant.ACCESSTOKEN, "");
    }

    public static void setAccessToken(Context context, String token) {
        // apply writes to disk later, but the new value can be read back at once.
        getPrefs(context).edit().putString(BaseConstant.ACCESSTOKEN, token).apply();
    }

    public static void setRefreshToken(Context context, String token) {
        getPrefs(context).edit().putString(BaseConstant.REFRESHTOKEN, token).apply();
    }
}
