package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Momo user as the API sends it:
 * {"momoid","name","sex":"F"|"M"|"","age","city","big_r","photos":[..],"constellation"}.
 * Missing fields give "", 0, Unknown or an empty photo list.
 */
public class MDKUser {

	private String userId;
	private String name;
	private MDKSexType sexType;
	private int age;
	private String city;
	private int bigR;
	private String[] photos;
	private MDKConstellationType constellation;

	public MDKUser(JSONObject userJson) {
		if (userJson == null) {
			userJson = new JSONObject();
		}
		userId = userJson.optString("momoid", "");
		name = userJson.optString("name", "");
		String sex = userJson.optString("sex", "");
		if ("M".equals(sex)) {
			sexType = MDKSexType.Male;
		} else if ("F".equals(sex)) {
			sexType = MDKSexType.Female;
		} else {
			sexType = MDKSexType.Unknown;
		}
		age = userJson.optInt("age", 0);
		city = userJson.optString("city", "");
		bigR = userJson.optInt("big_r", 0);
		JSONArray array = userJson.optJSONArray("photos");
		if (array == null) {
			photos = new String[0];
		} else {
			photos = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				photos[i] = array.optString(i, "");
			}
		}
		constellation = MDKConstellationType.fromName(userJson.optString("constellation", ""));
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	/**
	 * 2 for a big spender ("big R"), else 0.
	 */
	public int getBig_r() {
		return bigR;
	}

	/**
	 * The photo URLs, never null.
	 */
	public String[] getSmallPhotoUrls() {
		return photos.clone();
	}

	/**
	 * Never null; Unknown when the API gave no known sign.
	 */
	public MDKConstellationType getConstellation() {
		return constellation;
	}

	public int getAge() {
		return age;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	public String getCity() {
		return city;
	}
}
