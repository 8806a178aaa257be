package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.regex.Pattern;

public class RegexpUtils {

	/**
	 * True when the game's manifest application meta-data "MDK_PAY_CHANNELS" (a comma-separated
	 * list, spaces allowed around the names) names the channel. The whole name must match:
	 * "UPay" does not match "UPayPlus".
	 */
	@SuppressWarnings("deprecation")
	public static boolean regexPayment(Context context, String channel) {
		if (context == null || StringUtils.isNullOrEmpty(channel)) {
			return false;
		}
		String channels = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get("MDK_PAY_CHANNELS") != null) {
				channels = String.valueOf(metaData.get("MDK_PAY_CHANNELS"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (channels == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("(^|,)\\s*" + Pattern.quote(channel.trim()) + "\\s*(,|$)");
		return pattern.matcher(channels).find();
	}
}
