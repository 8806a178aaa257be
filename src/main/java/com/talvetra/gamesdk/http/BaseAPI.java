package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.GameServer;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POST to the Momo game API. Every reply is {"ec":..,"em":..,"data":..}: an ec other than 0
 * is thrown as MDKException(ec, em); otherwise the reply text is returned for the caller to read
 * "data" from. Blocking: call it off the UI thread.
 */
public class BaseAPI {

	public static String GAMEAPIURL = "https://game-api.talvetra.com";

	/** Network failure (no connection, timeout, bad URL). */
	public static final int ERROR_NETWORK = 40101;
	/** The server answered with an HTTP status other than 200. */
	public static final int ERROR_HTTP = 40102;
	/** The reply is not the expected JSON. */
	public static final int ERROR_PARSE = 40104;

	private static final int TIMEOUT_MS = 15000;

	public String doPost(String url, Map<String, String> params) throws MDKException {
		String reply;
		HttpURLConnection conn = null;
		try {
			byte[] body = encodeForm(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new MDKException(ERROR_HTTP, "服务器错误 HTTP " + status);
			}
			reply = FileUtils.readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new MDKException(ERROR_NETWORK, "网络连接失败", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		int ec;
		String em;
		try {
			JSONObject json = new JSONObject(reply);
			ec = json.getInt("ec");
			em = json.optString("em", "");
		} catch (JSONException e) {
			throw new MDKException(ERROR_PARSE, "服务器数据解析失败", e);
		}
		if (ec != 0) {
			throw new MDKException(ec, em);
		}
		return reply;
	}

	/**
	 * doPost with "token" (the current auth token), "appid" and, when the game has set one,
	 * "server" (its game server) added to a copy of the params.
	 */
	public String doPostWithToken(String url, Map<String, String> params) throws MDKException {
		Map<String, String> all = new HashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		all.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		all.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		GameServer server = SDKKit.defaultkit().getGameServer();
		if (server != null && server.gameServer() != null) {
			all.put("server", server.gameServer());
		}
		return doPost(url, all);
	}

	/** The "data" object of a reply that doPost returned; {} when the reply has none. */
	protected static JSONObject dataOf(String reply) throws MDKException {
		try {
			JSONObject data = new JSONObject(reply).optJSONObject("data");
			return data == null ? new JSONObject() : data;
		} catch (JSONException e) {
			throw new MDKException(ERROR_PARSE, "服务器数据解析失败", e);
		}
	}

	/** A null value is sent as an empty string. */
	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
