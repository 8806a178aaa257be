package com.talvetra.gamesdk.utils;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the last game-ad reply in a file in the app's files dir.
 */
public class AdUtils {

	private static final String AD_FILE = "mdk_ad.json";

	private static final AdUtils instance = new AdUtils();

	private File adFile = null;

	private AdUtils() {
	}

	public static AdUtils defaultAdUtils() {
		return instance;
	}

	public void saveAdFile(Context context, String adJson) {
		File file = new File(context.getFilesDir(), AD_FILE);
		adFile = file;
		try {
			FileUtils.writeStr(file, adJson == null ? "" : adJson);
		} catch (IOException e) {
			file.delete();
		}
	}

	/**
	 * Deletes the saved ad reply, if any. Without an earlier save in this process the file is
	 * looked for in the files dir of SDKKit's context.
	 */
	public void deleteAdFile() {
		File file = adFile;
		if (file == null) {
			Context context = SDKKit.defaultkit().getContext();
			if (context == null) {
				return;
			}
			file = new File(context.getFilesDir(), AD_FILE);
		}
		file.delete();
		adFile = null;
	}

	/**
	 * Current time in milliseconds.
	 */
	public static long getcurrentTime() {
		return System.currentTimeMillis();
	}
}
