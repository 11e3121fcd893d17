/*
 * Turns a server HTTP response into a HashMap result. getResponse has BaseUtils read the body,
 * passing it the same map, then picks a parser by action, and that parser copies named JSON fields
 * from the body into the map. The map is returned in every case, so an empty body or an unlisted
 * action leaves only entries added by getStringResponse, if any.
 */
package com.obravan.games.landlord.net;

import android.content.Context;
import android.text.TextUtils;

import com.obravan.sdk.common.utils.BaseConstant;
import com.obravan.sdk.common.utils.BaseUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseFactory {
    private static final String TAG = "ApiResponseFactory";

    public static Object getResponse(Context context, int action,
            HttpResponse response, String rspStr) {
        // This map is shared with getStringResponse and the parsers, so all their entries end up
        // in one result.
        HashMap<String, Object> rspMap = new HashMap<String, Object>();
        String body = BaseUtils.getStringResponse(response, context,
                rspMap, action);
        if (!TextUtils.isEmpty(body)) {
            String log = "";
            // Java rejects duplicate case labels, so Api.ACTION_LOGIN and
            // Api.ACTION_GET_ALIPAY_ORDER must differ from each other and from the literals
            // listed. Action 6, for example, falls to default unless one of those constants equals
            // it.
            switch (action) {
            case Api.ACTION_LOGIN:
                log = "ACTION_LOGIN";
                parseLogin(rspMap, body);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                log = "ACTION_GET_ORDER";
                parseGetMmyOrder(rspMap, body);
                break;
            case Api.ACTION_GET_ALIPAY_ORDER:
                log = "ACTION_QUERY_ALIPAY_RESULT";
                parseGetAlipayOrder(rspMap, body);
                break;
            default:
                break;
            }
            // This runs for any nonempty body, including the default case where log stays empty.
            BaseUtils.D(TAG, log + "'s Response is : " + rspMap.toString());
        }
        return rspMap;
    }

    private static void parseGetMmyOrder(HashMap<String, Object> rspMap,
            String rspStr) {
        BaseUtils.D(TAG, "parseGetMmyOrder body: " + rspStr);
        if (rspStr != null && !TextUtils.isEmpty(rspStr)) {
            try {
                JSONObject object = new JSONObject(rspStr);
                // getString throws JSONException when oid is absent, which is caught below and
                // leaves rspMap without an order number.
                rspMap.put(BaseConstant.ORDERNO, object.getString(BaseConstant.ORDERNO));
            } catch (JSONException e) {
                BaseUtils
                        .D(TAG, "have json exception when parseGetMmyOrder", e);
            }
        }
    }

    private static void parseLogin(HashMap<String, Object> rspMap, String rspStr) {
        BaseUtils.D(TAG, "parseLogin body: " + rspStr);

        if (rspStr != null && !TextUtils.isEmpty(rspStr)) {
            try {
                // Fields are copied one by one, so a missing field stops the rest. A body with uid
                // and u but no access_token leaves uid and u in the map and no tokens.
                JSONObject object = new JSONObject(rspStr);
                rspMap.put(BaseConstant.UID, object.getString(BaseConstant.UID));
                rspMap.put(BaseConstant.USERNAME, object.getString(BaseConstant.USERNAME));
                rspMap.put(BaseConstant.ACCESSTOKEN,
                        object.getString(BaseConstant.ACCESSTOKEN));
                rspMap.put(BaseConstant.REFRESHTOKEN,
                        object.getString(BaseConstant.REFRESHTOKEN));
            } catch (JSONException e) {
                BaseUtils.D(TAG, "have json exception when parseLogin", e);
            }
        }
    }
    
    private static void parseGetAlipayOrder(HashMap<String, Object> rspMap, String rspStr) {
        BaseUtils.D(TAG, "parseQueryAlipayResult body: " + rspStr);
        
        // Only null is checked here, because getResponse has already excluded empty bodies.
        if (rspStr != null) {
            try {
                JSONObject object = new JSONObject(rspStr);
                // If ap is missing, oid is not read either.
                rspMap.put(BaseConstant.ALIPAY_PARAM, object.getString(BaseConstant.ALIPAY_PARAM));
                rspMap.put(BaseConstant.ORDERNO, object.getString(BaseConstant.ORDERNO));
            } catch (JSONException e) {
                BaseUtils.D(TAG, "have json exception when parseQueryAlipayResult", e);
            }
        }
    }
}
