package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipLevel;

import org.json.JSONObject;

/**
 * The logged-in user: an MDKUser plus birthday, membership level and login type.
 * The login type is not in the user JSON; the login code sets it.
 */
public class MDKPersional extends MDKUser {

	private String birthday;
	private MDKVipLevel vipLevel;
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;

	public MDKPersional(JSONObject userJson) {
		super(userJson);
		if (userJson == null) {
			userJson = new JSONObject();
		}
		birthday = userJson.optString("birthday", "");
		int level = userJson.optInt("vip_level", 0);
		MDKVipLevel[] levels = MDKVipLevel.values();
		vipLevel = (level >= 0 && level < levels.length) ? levels[level] : MDKVipLevel.Non;
	}

	public String getBirthday() {
		return birthday;
	}

	public MDKUserType getUserType() {
		return userType;
	}

	public void setUserType(MDKUserType userType) {
		this.userType = userType;
	}

	public MDKVipLevel getMomoVipLevel() {
		return vipLevel;
	}
}
