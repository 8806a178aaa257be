package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.CookieManager;

/**
 * Device and app facts the SDK needs, from the context given to init.
 */
public class SDKKit {

	private static final String MOMO_PACKAGE = "com.talvetra.momo";

	private static final SDKKit instance = new SDKKit();

	private Context context = null;
	private GameServer gameServer = null;

	private SDKKit() {
	}

	public static SDKKit defaultkit() {
		return instance;
	}

	/**
	 * Keeps the application context.
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	/**
	 * null before init.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * versionCode of the installed Momo app, 0 when it is absent.
	 */
	public int getMomoVersion() {
		return getVersionCode(MOMO_PACKAGE);
	}

	public int getMomoVersionCode() {
		return getVersionCode(MOMO_PACKAGE);
	}

	/**
	 * The game's manifest application meta-data "MDK_MARKET", "" when absent.
	 */
	@SuppressWarnings("deprecation")
	public String getMarketSource() {
		if (context == null) {
			return "";
		}
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get("MDK_MARKET") != null) {
				return String.valueOf(metaData.get("MDK_MARKET"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: no market
		}
		return "";
	}

	/**
	 * The game's versionName, "" when unknown.
	 */
	public String getGameVersionName() {
		PackageInfo info = getPackageInfo(context == null ? null : context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The game's versionCode, 0 when unknown.
	 */
	public int getGameVersion() {
		return getVersionCode(context == null ? null : context.getPackageName());
	}

	public void setGameServer(GameServer gameServer) {
		this.gameServer = gameServer;
	}

	public GameServer getGameServer() {
		return gameServer;
	}

	/**
	 * dp converted to pixels for the activity's display.
	 */
	public float getPixels(int dp, Activity activity) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics());
	}

	/**
	 * The system's HTTP user agent, or one made from the Android version and model when the
	 * system gives none.
	 */
	public String getUserAgentStr() {
		String agent = System.getProperty("http.agent");
		if (agent == null || agent.length() == 0) {
			agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		return agent;
	}

	/**
	 * Removes all WebView cookies.
	 */
	public void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	/**
	 * Width of the activity's display in pixels, in the current orientation.
	 */
	public static int getWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Height of the activity's display in pixels, in the current orientation.
	 */
	public static int getHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private PackageInfo getPackageInfo(String packageName) {
		if (context == null || packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private int getVersionCode(String packageName) {
		PackageInfo info = getPackageInfo(packageName);
		return info == null ? 0 : info.versionCode;
	}
}
