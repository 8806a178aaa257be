/*
 * Runs a subclass's blocking work on shared background threads and hands the outcome back to the
 * main looper, so callbacks may touch the UI while executeTask may block. Subclasses supply
 * executeTask and override only the hooks they need; each execute call is an independent run.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.gamesdk.log.Log4Android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background job: onPreTask on the main thread, executeTask on a worker thread, then
 * onTaskSuccess or onTaskError, and last onTaskFinish, back on the main thread.
 */
public abstract class BaseTask {

	/**
	 * One cached pool is shared by all tasks: idle threads are reused, new ones are made on
	 * demand, and as daemon threads they never keep the process alive.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "mdk-task");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final Log4Android log = new Log4Android(BaseTask.class.getSimpleName());

	public BaseTask(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	public void execute(final Object... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		Runnable start = new Runnable() {
			@Override
			public void run() {
				onPreTask();
				WORKERS.execute(new Runnable() {
					@Override
					public void run() {
						Object result = null;
						Exception error = null;
						// Any exception from executeTask is caught here and later given to
						// onTaskError, with the result left null.
						try {
							result = executeTask(params);
						} catch (Exception e) {
							error = e;
						}
						final Object finalResult = result;
						final Exception finalError = error;
						main.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (finalError == null) {
										onTaskSuccess(finalResult);
									} else {
										onTaskError(finalError);
									}
								} finally {
									onTaskFinish();
								}
							}
						});
					}
				});
			}
		};
		// Called on the main thread, onPreTask runs before execute returns; from any other thread
		// it is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			main.post(start);
		}
	}

	protected abstract Object executeTask(Object... params) throws Exception;

	protected void onPreTask() {
	}

	protected void onTaskSuccess(Object result) {
	}

	/**
	 * The default only logs; overrides that call super keep the log.
	 */
	protected void onTaskError(Exception e) {
		log.e(e);
	}

	protected void onTaskFinish() {
	}
}
