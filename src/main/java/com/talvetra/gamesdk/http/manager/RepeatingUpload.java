/*
 * Subclasses supply upload and call start and stop; each instance holds at most one scheduler,
 * guarded by the object's lock.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.http.BaseAPI;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * An upload repeated on a daemon thread while started: the first at once, then one every period.
 */
abstract class RepeatingUpload extends BaseAPI {

	private ScheduledExecutorService scheduler = null;

	/**
	 * Must not throw: an exception from one run cancels all later runs of the schedule.
	 */
	protected abstract void upload();

	synchronized void start(long periodSeconds, final String threadName) {
		// A second start while running is ignored, so a new period applies only after stop.
		if (scheduler != null) {
			return;
		}
		scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, threadName);
				t.setDaemon(true);
				return t;
			}
		});
		// Fixed delay counts from the end of each run, so a slow upload pushes the next one back.
		scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, 0, periodSeconds, TimeUnit.SECONDS);
	}

	synchronized void stop() {
		if (scheduler != null) {
			// shutdownNow interrupts a run in progress; clearing the field lets start make a new
			// scheduler.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}
}
