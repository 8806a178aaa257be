package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Device ids made once and then kept: one in a file under external storage (it outlives a
 * reinstall and is shared by the games on the device), one in the app's preferences.
 */
public class DeviceIdUtils {

	private static final String ID_FILE = "device_id";
	private static final String PREFS = "mdk_device";
	private static final String KEY_ID = "device_id";

	private Context context;

	public DeviceIdUtils(Context context) {
		this.context = context;
	}

	/**
	 * The id in ".mdk/device_id", made on first use. When the file can neither be read nor
	 * written, the preferences id stands in, so the value stays the same between calls.
	 */
	public String getDeviceIdFile() {
		File file = new File(QuickSaveAndGetFromFileUtil.getMdkDir(), ID_FILE);
		try {
			if (file.isFile()) {
				String id = FileUtils.readStr(file).trim();
				if (!StringUtils.isEmpty(id)) {
					return id;
				}
			}
			String id = UUID.randomUUID().toString();
			FileUtils.writeStr(file, id);
			return id;
		} catch (IOException e) {
			return getDeviceIdSP();
		}
	}

	/**
	 * The id in the app's preferences, made on first use.
	 */
	public String getDeviceIdSP() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, "");
		if (StringUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
