package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes SharedPreferences values, in the SDK's default file or a named one.
 */
public class SharedPreferencesUtil {

	public static final String DEFAULT_FILE = "mdk_sdk_sp";

	/**
	 * Stores a String, Integer, Long, Boolean or Float under its own type; any other value is
	 * stored as its String form, and null removes the key.
	 */
	public static void saveValueTOFile(Context context, String key, Object value, String fileName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public static String getStringValueOfFile(Context context, String key, String def, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void saveValue(Context context, String key, Object value) {
		saveValueTOFile(context, key, value, DEFAULT_FILE);
	}

	public static int getIntValue(Context context, String key, int def) {
		return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static long getLongValue(Context context, String key, long def) {
		return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).getLong(key, def);
	}

	/**
	 * Empties the default file.
	 */
	public static void clearAll(Context context) {
		context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
