package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.CallBackTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Momo user information: the player's friends and other users by id.
 */
public class MDKInfo extends BaseAPI {

	/** Thrown by getFriendList when no user is logged in. */
	public static final int ERROR_NOT_AUTHORIZED = 40202;

	/**
	 * The logged-in user's friends who have authorised this game (Authorized) or who have not
	 * (Unauthorized). Throws at once when no token is held.
	 */
	public void getFriendList(Context context, HttpCallBack<List<MDKUser>> callBack, MDKAuthType authType) throws MDKException {
		if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
			throw new MDKException(ERROR_NOT_AUTHORIZED, "用户未授权");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("authorized", authType == MDKAuthType.Unauthorized ? "0" : "1");
		requestUsers(context, callBack, "/2/relation/friends", map);
	}

	/** The users of the given momoids; unknown ids are left out. */
	public void getUserList(Context context, HttpCallBack<List<MDKUser>> callBack, String[] ids) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", join(ids));
		requestUsers(context, callBack, "/2/user/list", map);
	}

	private void requestUsers(Context context, HttpCallBack<List<MDKUser>> callBack, final String path, final Map<String, String> map) {
		new CallBackTask<List<MDKUser>>(context, callBack) {
			@Override
			protected Object executeTask(Object... params) throws Exception {
				JSONArray array = dataOf(doPostWithToken(GAMEAPIURL + path, map)).optJSONArray("list");
				List<MDKUser> users = new ArrayList<MDKUser>();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject user = array.optJSONObject(i);
					if (user != null) {
						users.add(new MDKUser(user));
					}
				}
				return users;
			}
		}.execute();
	}

	/** Comma-joined ids; null gives "". */
	static String join(String[] ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ids[i]);
		}
		return sb.toString();
	}
}
