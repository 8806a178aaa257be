package com.talvetra.gamesdk.log;

import android.util.Log;

/**
 * Small logger over android.util.Log with a fixed tag.
 */
public class Log4Android {

	/**
	 * When true, iDebug messages are logged too.
	 */
	public static boolean IS_CP_DEBUG = false;

	private String tag;

	/**
	 * A String owner is used as the tag; any other owner gives its simple class name.
	 */
	public Log4Android(Object owner) {
		if (owner instanceof String) {
			tag = (String) owner;
		} else if (owner != null) {
			tag = owner.getClass().getSimpleName();
		}
		if (tag == null || tag.length() == 0) {
			tag = "MDK";
		}
	}

	public void i(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void d(Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void w(Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(Throwable t) {
		Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
	}

	public void iDebug(Object msg) {
		if (IS_CP_DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
