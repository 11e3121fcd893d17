package com.obravan.games.landlord;

import com.obravan.games.landlord.net.Api;

import standin.ChannelSdk;

/** The game's activity: BaseGame's channel part, done through the channel's SDK. */
public class LandlordActivity extends BaseGame {

	/** The channel's session of the signed-in account, which validate sends to the game server. */
	private String sid;

	/** A sign-in, or an account switch in the game center, is validated by the game server. */
	private final ChannelSdk.Callback loginCallback = new ChannelSdk.Callback() {
		@Override
		public void onResult(int code, String data) {
			if (code == ChannelSdk.OK) {
				sid = data;
				myHandler.sendEmptyMessage(MSG_VALIDATE);
			} else {
				setLuaCallbackError();
			}
		}
	};

	private final ChannelSdk.Callback payCallback = new ChannelSdk.Callback() {
		@Override
		public void onResult(int code, String tradeNo) {
			if (code == ChannelSdk.OK) {
				setLuaCallbackPaySuccess(tradeNo);
			} else {
				setLuaCallbackError();
			}
		}
	};

	@Override
	public void initSDK() {
		ChannelSdk.init(this);
	}

	@Override
	public void sdkLogin() {
		ChannelSdk.login(this, loginCallback);
	}

	@Override
	public void validate() {
		Api.login(getApplicationContext(), new MyApiRequestListener(), sid);
	}

	@Override
	public void sdkPay(String orderId, double payMoney, String uidStr,
			String usernameStr, String payName, String tokenStr, String sdkType) {
		ChannelSdk.pay(this, orderId, payMoney, payName, payCallback);
	}

	@Override
	public void sdkFastPay(String orderId, double payMoney, String uidStr,
			String usernameStr, String payName, String tokenStr, String sdkType) {
		sdkPay(orderId, payMoney, uidStr, usernameStr, payName, tokenStr, sdkType);
	}

	@Override
	public void sdkGameCenter() {
		ChannelSdk.openCenter(this, loginCallback);
	}
}
