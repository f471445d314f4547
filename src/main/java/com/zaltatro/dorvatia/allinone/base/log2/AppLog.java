/*
 * Wraps android.util.Log behind a single static switch. Each method returns at once unless
 * isEnabled is true, and otherwise forwards its arguments unchanged to the matching Log call.
 */
package com.zaltatro.dorvatia.allinone.base.log2;

import android.util.Log;

public class AppLog {
	/**
	 * Private, and no method of this class assigns it, so it keeps its value of false. Every log
	 * method therefore returns before reaching android.util.Log.
	 */
	private static boolean isEnabled = false;

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static void verbose(String tag, String content) {
		if (!isEnabled)
			return;
		Log.v(tag, content);
	}

	public static void debug(String tag, String content) {
		if (!isEnabled)
			return;
		Log.d(tag, content);
	}

	public static void error(String tag, String content) {
		if (!isEnabled)
			return;

		Log.e(tag, content);
	}

	public static void errorWithThrowable(String tag, String content, Throwable t) {
		if (!isEnabled)
			return;
		Log.e(tag, content, t);
	}

	public static void info(String tag, String content) {
		if (!isEnabled)
			return;
		Log.i(tag, content);
	}

	public static void warn(String tag, String content) {
		if (!isEnabled)
			return;
		Log.w(tag, content);
	}

	public static void warnThrowable(String tag, Throwable t) {
		if (!isEnabled)
			return;
		Log.w(tag, t);
	}

	public static void warnWithThrowable(String tag, String content, Throwable t) {
		if (!isEnabled)
			return;
		Log.w(tag, content, t);
	}
}
