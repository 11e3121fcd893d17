// Stand-in for the game's server, which is not rebuilt: on loopback at the manifest's SERVER_URL,
// it decrypts each request's "data" and answers login, order and Alipay order from what it was
// sent. A login with no session is refused (101); an order with a token it did not issue gets 105.
package standin;

import android.content.Context;
import android.util.Log;

import com.obravan.games.landlord.net.Api;
import com.obravan.sdk.common.utils.BaseConstant;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.DESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class GameServer implements HttpHandler {

	public static final int RC_OK = 0;

	public static final int RC_LOGIN_REFUSED = 101;

	public static final int RC_BAD_TOKEN = 105;

	private static final String TAG = "GameServer";

	private final Map<String, String> uids = new HashMap<String, String>();

	private final Set<String> tokens = new HashSet<String>();

	private int orders = 0;

	/** Starts a server at the address that the app's SERVER_URL setting names. */
	public static HttpServer start(Context context) throws IOException {
		URI uri = URI.create(BaseUtils.getMetaData(context, Api.META_SERVER_URL));
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath().isEmpty() ? "/" : uri.getPath(), new GameServer());
		server.start();
		return server;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&")) {
				String[] pair = field.split("=", 2);
				if (pair[0].equals(BaseConstant.DATA)) {
					String data = URLDecoder.decode(pair[1], "UTF-8");
					answer = answer(new JSONObject(DESUtil.getInstance().getDesAndBase64String(data)));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "unreadable request", e);
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		Log.i(TAG, "answers " + answer);
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(JSONObject request) throws Exception {
		int action = request.getInt(Api.ACTION);
		JSONObject data = new JSONObject();
		if (action == Api.ACTION_LOGIN) {
			String account = request.optString("sid");
			if (account.isEmpty()) {
				return result(RC_LOGIN_REFUSED, null);
			}
			if (!uids.containsKey(account)) {
				uids.put(account, String.valueOf(10001 + uids.size()));
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			data.put(BaseConstant.UID, uids.get(account));
			data.put(BaseConstant.USERNAME, account);
			data.put(BaseConstant.ACCESSTOKEN, token);
			data.put(BaseConstant.REFRESHTOKEN, UUID.randomUUID().toString());
		} else if (!tokens.contains(request.optString(BaseConstant.ACCESSTOKEN))) {
			return result(RC_BAD_TOKEN, null);
		} else {
			String orderId = "O" + (++orders);
			data.put(BaseConstant.ORDERNO, orderId);
			if (action == Api.ACTION_GET_ALIPAY_ORDER) {
				data.put(BaseConstant.ALIPAY_PARAM, "out_trade_no=" + orderId + "&total_fee="
						+ request.optString("money") + "&subject=" + request.optString("subject"));
			}
		}
		return result(RC_OK, data);
	}

	private static JSONObject result(int rc, JSONObject data) throws Exception {
		return new JSONObject().put(BaseConstant.RESULT_CODE, rc).putOpt(BaseConstant.DATA, data);
	}
}
