package com.talvetra.gamesdk.http;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.api.AdPopupWindowUtils;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login-related requests: verify the current token, bind a guest to a Momo account, fetch a
 * token for a guest session, the debug-domain check and the game's ad after login.
 */
public class LoginHttpManager extends BaseAPI {

	private Log4Android log = new Log4Android(LoginHttpManager.class.getSimpleName());

	/**
	 * Verifies the current token. On success the user type and name are stored in
	 * MDKAuthentication and callBack gets the user with the login code as its one param.
	 */
	public void login(Context context, final String type, final HttpCallBack<MDKPersional> callBack) {
		new CallBackTask<MDKPersional>(context, callBack) {
			private String loginCode;

			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type == null ? "" : type);
				JSONObject data = dataOf(doPostWithToken(GAMEAPIURL + "/2/auth/verify", map));
				MDKPersional persional = new MDKPersional(data.optJSONObject("user"));
				persional.setUserType(userType(data.optInt("user_type", 0)));
				loginCode = data.optString("login_code", "");
				MDKAuthentication.defaultAuthentication().setUserType(persional.getUserType());
				MDKAuthentication.defaultAuthentication().setName(persional.getName());
				return persional;
			}

			@Override
			protected String[] successParams() {
				return new String[] { loginCode };
			}
		}.execute();
	}

	/**
	 * Asks whether the API runs this app in debug mode, and turns Configs.DEBUG on when it does.
	 * Blocking: call it off the UI thread.
	 */
	public void debugDomain() throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		JSONObject data = dataOf(doPost(GAMEAPIURL + "/2/debug/domain", map));
		if (data.optBoolean("debug", false)) {
			Configs.DEBUG = true;
		}
		log.i("debug domain: " + data.optBoolean("debug", false));
	}

	/**
	 * Binds the current (guest) account to the Momo account of momoToken. On success the user
	 * type becomes MDKUserTypeQuickLoginBind and callBack gets the bound user.
	 */
	public void bind(Activity activity, final String momoToken, final HttpCallBack<MDKPersional> callBack) {
		new CallBackTask<MDKPersional>(activity, callBack) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("momo_token", momoToken);
				JSONObject data = dataOf(doPostWithToken(GAMEAPIURL + "/2/auth/bind", map));
				MDKPersional persional = new MDKPersional(data.optJSONObject("user"));
				persional.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				return persional;
			}
		}.execute();
	}

	/**
	 * Gets a fresh quick token for the guest account that the game's session names. callBack
	 * gets null as the user and the token as its one param.
	 */
	public void getBindGuestToken(Activity activity, final String session, final HttpCallBack<MDKPersional> callBack) {
		new CallBackTask<MDKPersional>(activity, callBack) {
			private String token;

			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("session", session);
				JSONObject data = dataOf(doPostWithToken(GAMEAPIURL + "/2/auth/bind_guest_token", map));
				token = data.optString("token", "");
				return null;
			}

			@Override
			protected String[] successParams() {
				return new String[] { token };
			}
		}.execute();
	}

	/**
	 * Asks for the game's ad and shows it, unless it was shown less than its frequency (hours)
	 * ago; a frequency of 0 shows it after every login. Nothing happens when the game has no ad.
	 * Failures are only logged.
	 */
	public void gameAd(final Activity activity) {
		if (activity == null) {
			return;
		}
		new BaseTask(activity) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				return dataOf(doPostWithToken(GAMEAPIURL + "/2/game/ad", null));
			}

			@Override
			protected void onTaskSuccess(Object result) {
				JSONObject ad = (JSONObject) result;
				String id = ad.optString("id", "");
				if (StringUtils.isEmpty(id)) {
					log.i("game has no ad");
					return;
				}
				AdUtils.defaultAdUtils().saveAdFile(activity, ad.toString());
				SharedPreferencesUtil.saveValue(activity, "cp_frequency" + id, ad.optInt("frequency", 0));
				if (shownRecently(activity, id) || activity.isFinishing()) {
					log.i("ad " + id + " shown recently, skipped");
					return;
				}
				AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(activity, id, ad.optString("type", ""));
			}
		}.execute();
	}

	/** True when the ad was last shown less than its stored frequency (in hours) ago. */
	private static boolean shownRecently(Context context, String id) {
		long lastShown = SharedPreferencesUtil.getLongValue(context, "endtime" + id, 0L);
		int hours = SharedPreferencesUtil.getIntValue(context, "frequency" + id, 0);
		if (lastShown <= 0 || hours <= 0) {
			return false;
		}
		return AdUtils.getcurrentTime() - lastShown < hours * 3600000L;
	}

	/** API user_type 0..3 in MDKUserType order; anything else is unknown. */
	static MDKUserType userType(int type) {
		MDKUserType[] types = MDKUserType.values();
		return (type >= 0 && type < types.length) ? types[type] : MDKUserType.MDKUserTypeUnkown;
	}
}
