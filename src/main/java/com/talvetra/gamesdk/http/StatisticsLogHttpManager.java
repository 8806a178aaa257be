package com.talvetra.gamesdk.http;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one statistics point (for example the login button click) off the UI thread. Failures
 * are only logged.
 */
public class StatisticsLogHttpManager extends BaseAPI {

	/**
	 * Sends token, appid, is_login ("1"/"0") and the four strings as type, action, key and value.
	 */
	public void uploadStatisLog(Activity activity, boolean isLogin, String type, String action, String key, String value) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("is_login", isLogin ? "1" : "0");
		map.put("type", type);
		map.put("action", action);
		map.put("key", key);
		map.put("value", value);
		new BaseTask(activity) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				return doPostWithToken(GAMEAPIURL + "/2/log/statis", map);
			}
		}.execute();
	}
}
