package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * While started, tells the API every intervalSeconds (the first time at once) that the logged-in
 * player is still online. Skipped while no token is held; failures are only logged.
 */
public class HeartBeatManager extends BaseAPI {

	/** Seconds between two heartbeats; read when the heartbeat starts. */
	public static long intervalSeconds = 60;

	private static final HeartBeatManager instance = new HeartBeatManager();

	private Log4Android log = new Log4Android(HeartBeatManager.class.getSimpleName());
	private ScheduledExecutorService scheduler = null;

	private HeartBeatManager() {
	}

	public static HeartBeatManager defaultHeartBeatManager() {
		return instance;
	}

	public synchronized void startHeartBeat() {
		if (scheduler != null) {
			return;
		}
		scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "mdk-heartbeat");
				t.setDaemon(true);
				return t;
			}
		});
		scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				beat();
			}
		}, 0, intervalSeconds, TimeUnit.SECONDS);
	}

	public synchronized void stopHeartBeat() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	private void beat() {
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
