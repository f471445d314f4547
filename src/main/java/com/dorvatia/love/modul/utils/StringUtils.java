/*
 * Small stateless string helpers. They cover random UUIDs, hex encoding, display-width measuring
 * and trimming that counts a CJK character as two units, phone-number masking, HTML colour
 * wrapping and null-to-empty conversion. Each method works only on its arguments.
 */
package com.dorvatia.love.modul.utils;

import android.text.TextUtils;

import java.util.UUID;

public class StringUtils {

    /**
     * 生成随机UUID字符串
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Bytes To Hex string
     */
    public static String bytesToHex(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xff turns a negative byte into 0–255, and single hex digits get a
            // leading zero, so {0x0A, (byte) 0xFF} gives "0aff".
            String s = Integer.toHexString(bs[i] & 0xff);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 获取字符串的宽度，每汉字占两个字符宽度。
     */
    public static double getStringWidth(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        double num = 0;
        for (int i = 0; i < value.length(); i++) {
            String t = value.substring(i, i + 1);
            String regex = "[\u4e00-\u9fa5]";// unicode编码，判断是否为汉字
            // Only characters from U+4E00 to U+9FA5 count as two; every other character counts as
            // one. For example, "ab中" has width 4.
            if (t.matches(regex)) {
                num = num + 2;
            } else {
                num++;
            }
        }
        num = Math.ceil(num);
        return num;
    }

    //每汉字占两个字符宽度，宽度未超出时返回原字符串
    public static String substringByWidth(String value, int startIndex, int maxWidth) {
        int width = 0;
        for (int i = startIndex; i < value.length(); i++) {
            String t = value.substring(i, i + 1);
            String regex = "[\u4e00-\u9fa5]";// unicode编码，判断是否为汉字
            if (t.matches(regex)) {
                width = width + 2;
            } else {
                width++;
            }
            // Example with maxWidth 3: "中a中" reaches exactly 3 at index 1 and returns "中a". With
            // maxWidth 2, "a中" overshoots to 3 at index 1 and returns "a", dropping the character
            // that does not fit.
            if (width == maxWidth) {
                return value.substring(startIndex, i + 1);
            } else if (width > maxWidth) {
                return value.substring(startIndex, i);
            }
        }

        return value;
    }

    public static long parseLongOrDefault(String param, int defaultValue) {
        long value;
        try {
            value = Long.parseLong(param);
        } catch (Exception e) {
            // Any parse failure, including null or out-of-range input, returns defaultValue
            // widened to long.
            value = defaultValue;
        }
        return value;
    }

    public static String ellipsizeByWidth(String nickname, int maxLength) {
        int width = 0;
        int lastI = 0;
        String result = nickname;

        if (TextUtils.isEmpty(nickname)) {
            return result;
        }

        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            // Unlike the methods above, this one treats any char at or above 128 as width two, not
            // just the CJK range.
            boolean isSingle = c < 128;
            if (isSingle) {
                width++;
            } else {
                width += 2;
            }
            // lastI is the cut point. It marks where the width reaches maxLength, or maxLength + 1
            // through a wide character that does not fit. For "abcdef" with maxLength 4, lastI is
            // 3 and the result is "abc...". For "中中中" with 3, lastI is 1 and the result is "中...".
            if (maxLength == width || (!isSingle && maxLength + 1 == width)) {
                lastI = i;
            }
        }

        if (width > maxLength) {
            result = nickname.substring(0, lastI) + "...";
        }

        return result;
    }

    public static String wrapInColorTag(String color, String content) {
        return "<font color=\"" + color + "\">" + content + "</font>";
    }

    /**
     * 将手机号中间四位隐藏
     *
     * @param tel 手机号
     */
    public static String maskPhoneNumber(String tel) {
        // Keeps the first three characters and everything from index 7 on, so "13812345678"
        // becomes "138 **** 5678". Null, empty or shorter input is returned as is.
        if (!TextUtils.isEmpty(tel) && tel.length() >= 11) {
            tel = tel.substring(0, 3) + " **** " + tel.substring(7);
        }
        return tel;
    }

    /**
     * 如果当前字符串为null，则将其转换为空字符串
     * 注意：此类没有区分空串和null，因此如果需要使用null值来确定意义的话不适用此方法。
     */
    public static String nullToEmpty(String thisString) {
        return thisString == null ? "" : thisString;
    }
}
