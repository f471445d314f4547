/*
 * Static shortcut that fetches one setting from the ConfigStore singleton.
 */
package com.dorvatia.love.common.config;

import android.content.Context;

public class ConfigUtils {

	public static String getConfigValue(Context context, String key) {
		return ConfigStore.getInstance(context).getConfigValue(key);
	}
}
