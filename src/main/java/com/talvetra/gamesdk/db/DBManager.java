package com.talvetra.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.regex.Pattern;

/**
 * Writes the SDK's check log rows into the SQLite database "mdk_debug.db".
 */
public class DBManager {

	private static final String DB_NAME = "mdk_debug.db";

	/** A table name is an identifier and cannot be a parameter, so only plain names are taken. */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private static Log4Android log = new Log4Android("DBManager");

	/**
	 * Inserts one row (level, method, code, description, time in ms) into the table, made on
	 * first use. Does nothing when SDKKit has no context yet or the table name is not a plain
	 * identifier. A database error is logged, not thrown.
	 */
	public static synchronized void insertDBbugLog(String table, int level, String method, String code, String desc) {
		Context context = SDKKit.defaultkit().getContext();
		if (context == null || table == null || !TABLE_NAME.matcher(table).matches()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, level INTEGER, method TEXT, code TEXT,"
					+ " description TEXT, time INTEGER)");
			ContentValues values = new ContentValues();
			values.put("level", level);
			values.put("method", method);
			values.put("code", code);
			values.put("description", desc);
			values.put("time", System.currentTimeMillis());
			db.insert(table, null, values);
		} catch (SQLException e) {
			log.e(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
