package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * While started, tells the API every intervalSeconds (the first time at once) that the logged-in
 * player is still online. Skipped while no token is held; failures are only logged.
 */
public class HeartBeatManager extends RepeatingUpload {

	/** Seconds between two heartbeats; read when the heartbeat starts. */
	public static long intervalSeconds = 60;

	private static final HeartBeatManager instance = new HeartBeatManager();

	private Log4Android log = new Log4Android(HeartBeatManager.class.getSimpleName());

	private HeartBeatManager() {
	}

	public static HeartBeatManager defaultHeartBeatManager() {
		return instance;
	}

	public void startHeartBeat() {
		start(intervalSeconds, "mdk-heartbeat");
	}

	public void stopHeartBeat() {
		stop();
	}

	@Override
	protected void upload() {
		if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
			return;
		}
		try {
			doPostWithToken(GAMEAPIURL + "/2/heartbeat", null);
		} catch (Exception e) {
			log.e(e);
		}
	}
}
