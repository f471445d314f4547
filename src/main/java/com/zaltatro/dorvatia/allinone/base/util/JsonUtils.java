/*
 * Converts between JSON and objects through one shared Gson instance, which each method creates on
 * first use. Parse failures are logged with the input text and turned into null.
 */
package com.zaltatro.dorvatia.allinone.base.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {

	public static Gson gson;

	public static <T> T fromJson(String json, Type type) {
		// Empty input, a null type and a parse error all give null, so callers cannot tell them
		// apart.
		if (TextUtils.isEmpty(json) || type == null) {
			return null;
		}
		try {
			if (gson == null) {
				gson = new Gson();
			}
			return gson.fromJson(json, type);
		} catch (Exception e) {
			Log.e(JsonUtils.class.getName(), "JSON utils parse error : " + json);
		}

		return null;
	}

	public static String toJson(Object o) {
		if (gson == null) {
			gson = new Gson();
		}
		return gson.toJson(o);
	}

	/**
	 * Same as fromJson, with identical null handling.
	 */
	public static <T> T parseJson(String json, Type type) {
		return fromJson(json, type);
	}
}
