/*
 * Lenient string-to-number conversion and plain decimal formatting that fall back to defaults
 * instead of throwing.
 */
package com.zaltatro.dorvatia.core.common.utils;

import java.text.NumberFormat;

public class NumberUtils {

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            try {
                // Handles decimal text: "3.9" gives 3, and values past the int range clamp, so
                // "3000000000" gives 2147483647.
                return (int) Double.parseDouble(str);
            } catch (Exception ex) {
            }
        }
        return def;
    }

    public static String formatDouble(double value) {
        // Follows the default locale's decimal separator and fraction-digit limit.
        NumberFormat nmf = NumberFormat.getInstance();
        nmf.setGroupingUsed(false);
        return nmf.format(value);
    }
    
    public static long toLong(String str) {
    	long value = 0;
    	try {
			value = Long.parseLong(str);
		} catch (Exception e) {
		}
    	return value;
    }
}
