package com.talvetra.gamesdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the quick-login token and the user name in plain text files under the external storage
 * directory's ".mdk" folder, so they outlive the app's own data. A missing or unreadable file
 * reads as "".
 */
public class QuickSaveAndGetFromFileUtil {

	private static final String TOKEN_FILE = "quick_token";
	private static final String NAME_FILE = "quick_name";

	static File getMdkDir() {
		return new File(Environment.getExternalStorageDirectory(), ".mdk");
	}

	public static String getTokenFromFile() {
		return read(TOKEN_FILE);
	}

	public static void writeTokenToFile(String token) {
		write(TOKEN_FILE, token);
	}

	public static void deleteTokenQuickFile() {
		new File(getMdkDir(), TOKEN_FILE).delete();
	}

	public static String getNameFromFile() {
		return read(NAME_FILE);
	}

	public static void writeNameToFile(String name) {
		write(NAME_FILE, name);
	}

	public static void deleteNameQuickFile() {
		new File(getMdkDir(), NAME_FILE).delete();
	}

	private static String read(String fileName) {
		File file = new File(getMdkDir(), fileName);
		if (!file.isFile()) {
			return "";
		}
		try {
			return FileUtils.readStr(file);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * A null value deletes the file. A write failure (storage missing or not allowed) is ignored,
	 * so the value is then only kept in the preferences.
	 */
	private static void write(String fileName, String value) {
		File file = new File(getMdkDir(), fileName);
		if (value == null) {
			file.delete();
			return;
		}
		try {
			FileUtils.writeStr(file, value);
		} catch (IOException e) {
			file.delete();
		}
	}
}
