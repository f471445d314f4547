/*
 * Validates an identity card number in a fixed order (length, then characters, then birth date,
 * then the check character for 18 characters only) and returns the message for the first step that
 * fails, or an empty string. The date and checksum steps rely on the character check having
 * passed, so their digit parsing never meets a non-digit.
 */
package com.dorvatia.love.common.guard;

import java.util.Calendar;

/**
 * Checks a resident identity card number (15 or 18 characters): digits, a real birth date and,
 * for 18 characters, the ISO 7064 check character. The result is the reason it fails, or "" when
 * the number passes.
 */
public class IdCardValidator {

    public static final String LENGTH_ERROR = "身份证号码长度应该为15位或18位";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static String validate(String idNumber) {
        return checkIdCard(idNumber);
    }

    public static String checkIdCard(String idNumber) {
        // Null becomes empty and so fails the length check; upper-casing lets a lower-case x pass
        // as the check character.
        String id = idNumber == null ? "" : idNumber.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return LENGTH_ERROR;
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
            return "身份证号码除最后一位外都应为数字";
        }
        // A 15-character number holds a two-digit year at positions 6 to 11, read as 19xx: 850312
        // becomes 19850312.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        if (!isValidDate(birth)) {
            return "身份证号码中的出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum modulo 11 indexes the check table; for example, a remainder of 2
            // requires X.
            if (CHECK_CHARS[sum % 11] != id.charAt(17)) {
                return "身份证号码校验位不正确";
            }
        }
        return "";
    }

    private static boolean isValidDate(String yyyymmdd) {
        int year = Integer.parseInt(yyyymmdd.substring(0, 4));
        int month = Integer.parseInt(yyyymmdd.substring(4, 6));
        int day = Integer.parseInt(yyyymmdd.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (year < 1900 || year > now.get(Calendar.YEAR) || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Days past the month's real length fail: 19000229 fails because February 1900 has 28
        // days.
        if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        c.set(Calendar.DAY_OF_MONTH, day);
        // clear() zeroed the time fields, so today's date is not after now and passes, while a
        // future date fails.
        return !c.after(now);
    }
}
