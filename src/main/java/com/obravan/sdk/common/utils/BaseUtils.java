package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUtils {

    private static final String TAG = "BaseUtils";

    /** Manifest meta-data: the channel id, one of BaseConstant's *_CHANNEL_ID. */
    public static final String META_CPID = "CPID";

    /** Manifest meta-data: the key the game server knows this client by. */
    public static final String META_APPKEY = "APPKEY";

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void D(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getCPID(Context context) {
        return getMetaData(context, META_CPID);
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, META_APPKEY);
    }

    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            E(TAG, e.getMessage());
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            E(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * The server answers {"rc": code, "data": {...}}. The result code goes into rspMap under
     * BaseConstant.RESULT_CODE (the HTTP status when that is not 200, or when the body cannot be
     * read), and the data is returned only when the code is 0.
     */
    public static String getStringResponse(HttpResponse response, Context context,
            HashMap<String, Object> rspMap, int action) {
        int status = response.getStatusLine().getStatusCode();
        rspMap.put(BaseConstant.RESULT_CODE, status);
        if (status != HttpStatus.SC_OK) {
            E(TAG, "action " + action + " answered HTTP " + status);
            return null;
        }
        try {
            JSONObject body = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            int rc = body.getInt(BaseConstant.RESULT_CODE);
            rspMap.put(BaseConstant.RESULT_CODE, rc);
            return rc == 0 ? body.optString(BaseConstant.DATA) : null;
        } catch (IOException | JSONException e) {
            D(TAG, "unreadable response to action " + action, e);
            return null;
        }
    }
}
