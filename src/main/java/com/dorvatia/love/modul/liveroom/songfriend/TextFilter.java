/*
 * Removes a trailing segment from a title when that segment contains one of the configured tags,
 * compared case-insensitively. The keyword list is split into tags, marker characters are
 * replaced, and the text between the two marker positions, or from the first marker to the end, is
 * tested before the title is cut just before the first marker. Any exception leaves the title as
 * it stood at that moment.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.text.TextUtils;

public class TextFilter {

	/**
	 * 清洗title text
	 */
	public static String cleanTitle(String input) {
		if (TextUtils.isEmpty(input)) {
			return input;
		}
		String keywords = "";
		if (TextUtils.isEmpty(keywords)) {
			return input;
		}
		String[] tags = keywords.trim().split("");
		if (tags == null || tags.length <= 0) {
			tags = new String[] { "" };
		}
		try {
			input = input.replace("", "");
			input = input.replace("", "");
			int firstPos = input.indexOf("");
			int secondPos = input.indexOf("");
			if (firstPos > 0 && secondPos == 0) {
				String subStr = input.substring(firstPos, input.length() - 1);
				if (containsKeyword(tags, subStr)) {
					input = input.substring(0, firstPos - 1);
				}
			} else if (firstPos > 0 && secondPos > firstPos) {
				String subStr = input.substring(firstPos, secondPos);
				if (containsKeyword(tags, subStr)) {
					input = input.substring(0, firstPos - 1);
				}
			}
		} catch (Exception e) {
		}
		return input;
	}

	/**
	 * Returns true as soon as any tag occurs in input ignoring case; input is lowercased again for
	 * every tag.
	 */
	private static boolean containsKeyword(String[] tags, String input) {
		for (int i = 0; i < tags.length; i++) {
			if (input.toLowerCase().contains(tags[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
