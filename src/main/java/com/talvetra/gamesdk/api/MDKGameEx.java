package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.CallBackTask;
import com.talvetra.gamesdk.http.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's own per-user content (a string, the game chooses its format), kept by the API.
 */
public class MDKGameEx extends BaseAPI {

	/** Stores content for the logged-in user; callBack gets the reply's data object. */
	public void updatePersonalGameEx(Context context, HttpCallBack<Object> callBack, final String content) {
		new CallBackTask<Object>(context, callBack) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", content);
				return dataOf(doPostWithToken(GAMEAPIURL + "/2/gameex/update", map));
			}
		}.execute();
	}

	/** The stored content of each given user that has some: user id to content. */
	public void getGameExList(Context context, HttpCallBack<Map<String, String>> callBack, final String[] userIds) {
		new CallBackTask<Map<String, String>>(context, callBack) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ids", MDKInfo.join(userIds));
				JSONArray array = dataOf(doPostWithToken(GAMEAPIURL + "/2/gameex/list", map)).optJSONArray("list");
				Map<String, String> contents = new HashMap<String, String>();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null && item.has("momoid")) {
						contents.put(item.optString("momoid"), item.optString("content", ""));
					}
				}
				return contents;
			}
		}.execute();
	}
}
