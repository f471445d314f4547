/*
 * Finds the current process name by matching its pid among the running app processes, caches it
 * statically, and compares it with the app's default process name.
 */
package com.zaltatro.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ProcessUtil {

	private static String processName;

	public static String getProcessName(Context context) {
		// Once found, the name is returned with no further lookup.
		if (processName != null) {
			return processName;
		}
		if (context == null) {
			return null;
		}
		try {
			int pid = android.os.Process.myPid();
			ActivityManager manager
					= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (manager == null) {
				return null;
			}
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
			if (runningAppProcessInfoList != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
					if (appProcess.pid == pid) {
						processName = appProcess.processName;
						return processName;
					}
				}
			}

		} catch (Throwable e) {
			Log.e("ProcessUtil", "getCurProcessName exceptioon: %s", e);
		}
		// A failed lookup is not cached, so the next call searches again.
		return null;
	}

	public static boolean isMainProcess(Context context) {
		if (context == null) {
			return false;
		}
		try {
			String processName = getProcessName(context);
			// If the lookup failed the name is null, equals returns false, and the result is
			// false.
			return context.getApplicationInfo().processName.equals(processName);
		} catch (Throwable t) {
			Log.e("ProcessUtil", "isMainProcess exceptioon: %s", t);
		}
		return false;
	}
}
