/*
 * Builds the HTTP POST sent to the server. getRequestEntity turns a caller's key/value map into
 * one JSON object, encodes its text through DESUtil and form-encodes it together with two more
 * fields. getRequest then attaches that entity to a POST for the given URL. Callers build the
 * entity first and pass it in, and the two methods share no state.
 */
package com.obravan.games.landlord.net;

import android.content.Context;

import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.DESUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestFactory {
    
    public static final int ONE_KEY = 1;
    
    public static final int NOT_ONE_KEY = 0;
    
    private static final String TAG = "ApiRequestFactory";
    
    private static final String DATA = "data";
    
    private static final String IS_SDK = "issdk";
    
    private static final String OS = "os";
    
    private static final String CLIENT_ID = "cid";

    /**
     * The result is always a POST carrying the given entity, and no headers are set here.
     */
    public static HttpUriRequest getRequest(String url, int type,
            HttpEntity entity, Context context) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        return request;
    }

    @SuppressWarnings("unchecked")
    public static HttpEntity getRequestEntity(String url, Context context, int action, Object obj) throws UnsupportedEncodingException {
        // The cast is unchecked, so an obj that is not a HashMap throws ClassCastException here,
        // and a null obj fails at maps.size().
        HashMap<String, Object> maps = (HashMap<String, Object>) obj;

        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(maps.size());
        JSONObject object = new JSONObject();
        for (String str : maps.keySet()) {
            Object vals = maps.get(str);
            // Null values are dropped and every other value is stored as its toString() text, so a
            // map {a=1, b=null} becomes {"a":"1"}.
            if (vals != null) {
                String value = vals.toString();
                try {
                    object.put(str, value);
                } catch (JSONException e) {
                    BaseUtils.E(TAG, e.getMessage());
                }
            }
        }
        try {
            // This is added after the loop, so it replaces any caller entry under the same key.
            object.put(OS, "a");
        } catch (JSONException e) {
            BaseUtils.E(TAG, e.getMessage());
        }
        BaseUtils.D(TAG , "DATA = " + object.toString());
        // Only this encoded string carries the caller's fields, while the two fields added after
        // it are sent as plain form values.
        String data = DESUtil.getInstance().getEncAndBase64String(object.toString());
        postData.add(new BasicNameValuePair(DATA, data));
        postData.add(new BasicNameValuePair(IS_SDK, "c2Rr"));
        postData.add(new BasicNameValuePair(CLIENT_ID, BaseUtils.getAppKey(context)));

        // The three pairs are form-encoded in the order data, issdk, cid.
        return new UrlEncodedFormEntity(postData, "UTF-8");
    }
}
