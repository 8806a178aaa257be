package com.talvetra.gamesdk.crash;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Saves each uncaught crash's stack trace to a file under the app's files dir ("mdk_crash"), then
 * hands the crash on to the handler that was installed before. CrashLogHttpManager uploads and
 * deletes the files.
 */
public class MomoCrashReport implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_DIR = "mdk_crash";

	private static final MomoCrashReport instance = new MomoCrashReport();

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	private MomoCrashReport() {
	}

	public static MomoCrashReport getInstance() {
		return instance;
	}

	/** Installs this handler once; a second call only updates the context. */
	public void initCrashReport(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			save(thread, ex);
		} catch (Throwable ignored) {
			// a failed save must not hide the crash itself
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	/** The saved crash reports, oldest first; empty when there are none. */
	public File[] getCrashFiles(Context context) {
		File[] files = new File(context.getFilesDir(), CRASH_DIR).listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private void save(Thread thread, Throwable ex) throws Exception {
		if (context == null) {
			return;
		}
		File dir = new File(context.getFilesDir(), CRASH_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		StringWriter trace = new StringWriter();
		PrintWriter writer = new PrintWriter(trace);
		writer.println("time: " + System.currentTimeMillis());
		writer.println("thread: " + thread.getName());
		ex.printStackTrace(writer);
		writer.flush();
		File file = new File(dir, "crash_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".log");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(trace.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
