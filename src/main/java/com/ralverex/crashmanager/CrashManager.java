/*
 * Static front for a single crash manager instance, chosen once by create from the crash reporter
 * setting. Until create runs, every call except addPendingMessage does nothing, and
 * addPendingMessage buffers its messages in a static list.
 */
package com.ralverex.crashmanager;

import crash.CrashManagerFallback;
import crash.CrashManagerReporter;

import android.app.Activity;

import com.ralverex.FriendsApplication;

import java.util.ArrayList;

public abstract class CrashManager {
	private static CrashManagerBase crashManager;
	/**
	 * Holds messages added before create. They are moved into the instance only when the fallback
	 * manager is chosen; with the reporter they stay in the list.
	 */
	private static ArrayList pendingReports = new ArrayList();

	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static CrashManagerBase create(Activity activity, boolean ce10showCaption, Runnable fatalExceptionRunnable) {
		if (crashManager != null) {
			return crashManager;
		}

		if (FriendsApplication.isCrashReporterEnabled()) {
			crashManager = new CrashManagerReporter(activity, ce10showCaption, fatalExceptionRunnable);
		} else {
			crashManager = new CrashManagerFallback(activity, fatalExceptionRunnable);
			flushPendingMessages();
		}
		return crashManager;
	}

	public static void onStart() {
		if (crashManager == null) return;
		crashManager.onStarted();
	}

	public static void onResume() {
		if (crashManager == null) return;
		crashManager.onResumed();
	}

	public static void sendMessage(String message) {
		if (crashManager == null) return;
		crashManager.sendMessage(message);
	}

	public static void addPendingMessage(String message) {
		if (crashManager == null) {
			pendingReports.add(message);
		} else {
			crashManager.addPendingMessage(message);
		}
	}

	/**
	 * Each buffered message is handed over in order, then the list is emptied so none is delivered
	 * twice.
	 */
	private static void flushPendingMessages() {
		if (crashManager == null) return;
		for (Object pending : pendingReports) {
			String message = (String)pending;
			crashManager.addPendingMessage(message);
		}
		pendingReports.clear();
	}

	public static void reportCrash(String filePath, String pathToArchive) {
		if (crashManager == null) return;
		crashManager.reportCrash(filePath, pathToArchive);
	}

	public static void reportEvent(String id, String parameters) {
		if (crashManager == null) return;
		crashManager.reportEvent(id, parameters);
	}
}
