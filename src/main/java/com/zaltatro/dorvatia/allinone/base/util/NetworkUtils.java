/*
 * Reports network state from ConnectivityManager. Some failure cases answer true rather than
 * false: an exception inside isNetworkAvailable, or a null context from AppContext in
 * isNetworkConnected.
 */
package com.zaltatro.dorvatia.allinone.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * Filled lazily by getActiveNetworkInfo from AppContext's context. Until that succeeds, each
	 * call tries again.
	 */
	private static ConnectivityManager connectivityManager;

	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Only checks availability, not whether the network is connected, unlike
				// isNetworkConnected.
				return (info != null && info.isAvailable());
			} catch (Exception e) {
				// An exception here, such as the system service returning null, is reported as
				// available.
				return true;
			}
		}
		return false;
	}

	public static NetworkInfo getActiveNetworkInfo() {
		if (connectivityManager == null) {
			Context context = AppContext.getContext();
			if (context == null) {
				return null;
			} else {
				try {
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		NetworkInfo networkInfo = null;
		if (connectivityManager != null) {
			try {
				networkInfo = connectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return networkInfo;
	}

	public static boolean isNetworkConnected() {
		Context context = AppContext.getContext();
		if (context == null) {
			// With no application context the answer is true. This is unlike getActiveNetworkInfo,
			// which returns null in that case.
			return true;
		} else {
			NetworkInfo networkInfo = getActiveNetworkInfo();

			// A network needs to be both available and connected.
			return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
		}

	}
}
