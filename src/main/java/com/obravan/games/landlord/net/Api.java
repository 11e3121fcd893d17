/*
 * Builds the parameters for the login and order requests and marks each map with its action code.
 * request then sends the map on a new background thread, as plain HTTP, to the address in the
 * manifest's meta-data, and posts the parsed result back to the main looper. There the result code
 * picks the listener method: 0 calls onSuccess, and any other code calls onError. send catches
 * every exception and turns it into a result with code -1, so a server that cannot be reached ends
 * in onError(action, -1).
 */
package com.obravan.games.landlord.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.BaseConstant;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.PrefUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The game server's API. Each request is sent off the main thread and its listener hears the
 * answer on the main thread: onSuccess with the parsed map, or onError with the server's result
 * code (105: the token is refused) or the failure's status.
 */
public class Api {

    /**
     * Used both as the log tag and as the name of each request thread; a failed send logs one line
     * under this tag, which tests count.
     */
    private static final String TAG = "Api";

    /** Manifest meta-data: the game server's address. */
    public static final String META_SERVER_URL = "SERVER_URL";

    /** The body's field that names the action. */
    public static final String ACTION = "act";

    /**
     * The action codes go into the body under "act", and the listener gets them back so it can
     * tell which request answered.
     */
    public static final int ACTION_LOGIN = 0;

    public static final int ACTION_GET_ORDER = 1;

    public static final int ACTION_GET_ALIPAY_ORDER = 10;

    /** The status given when the server cannot be reached. */
    private static final int STATUS_NO_RESPONSE = -1;

    /**
     * The sid comes from the channel's sign-in; the cpid is read from the manifest meta-data on
     * each call.
     */
    public static void login(Context context, ApiRequestListener listener, String sid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("cpid", BaseUtils.getCPID(context));
        request(context, ACTION_LOGIN, params, listener);
    }

    /**
     * Unlike getAliPayOrder, the token is not passed in but read from the preferences that login
     * filled; when nothing is saved it is the empty string.
     */
    public static void getOrder(Context context, ApiRequestListener listener,
            String orderId, String payName, double payMoney) {
        HashMap<String, Object> params = orderParams(context, PrefUtil.getAccessToken(context),
                orderId, payMoney, payName);
        request(context, ACTION_GET_ORDER, params, listener);
    }

    public static void getAliPayOrder(Context context, String token, ApiRequestListener listener,
            String orderId, double payMoney, String subject, String body) {
        HashMap<String, Object> params = orderParams(context, token, orderId, payMoney, subject);
        // The alipay order carries every field of the plain order plus "body".
        params.put("body", body);
        request(context, ACTION_GET_ALIPAY_ORDER, params, listener);
    }

    /**
     * These fields are shared by both order actions; payMoney is boxed as a Double, so 6 is sent
     * as 6.0.
     */
    private static HashMap<String, Object> orderParams(Context context, String token,
            String orderId, double payMoney, String subject) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(BaseConstant.ACCESSTOKEN, token);
        params.put("cpoid", orderId);
        params.put("money", payMoney);
        params.put("subject", subject);
        params.put("cpid", BaseUtils.getCPID(context));
        return params;
    }

    private static void request(final Context context, final int action,
            final HashMap<String, Object> params, final ApiRequestListener listener) {
        // This writes into the caller's map, so the "act" field is part of the entity that send
        // builds.
        params.put(ACTION, action);
        // The handler is built on the main looper, not the calling thread's, so the listener
        // always runs on the main thread, whichever thread calls request.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request gets its own thread; two calls in a row may be answered in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Object> result = send(context, action, params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result code is unboxed from the map: 0 means success, and anything
                        // else (a server code such as 105, an HTTP status or -1) is passed on to
                        // onError.
                        int rc = (Integer) result.get(BaseConstant.RESULT_CODE);
                        if (rc == 0) {
                            listener.onSuccess(action, result);
                        } else {
                            listener.onError(action, rc);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> send(Context context, int action,
            HashMap<String, Object> params) {
        // The server address is read again from the manifest meta-data for every request.
        String url = BaseUtils.getMetaData(context, META_SERVER_URL);
        // Plain http only: Android's own old org.apache.http.conn.ssl classes clash with
        // httpclient's TLS socket factory.
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(
                new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build()) {
            // The entity is built from the params map, which already holds "act", and the request
            // is then built around it for the same url and action.
            HttpResponse response = client.execute(ApiRequestFactory.getRequest(url, action,
                    ApiRequestFactory.getRequestEntity(url, context, action, params), context));
            return (HashMap<String, Object>) ApiResponseFactory.getResponse(context, action,
                    response, null);
        } catch (Exception e) {
            // Any failure (refused connection, bad body, parse error) ends here and is logged with
            // its stack trace. The map returned in its place carries only the result code -1.
            BaseUtils.D(TAG, "action " + action + " failed", e);
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put(BaseConstant.RESULT_CODE, STATUS_NO_RESPONSE);
            return result;
        }
    }
}
