package com.dorvatia.love.modul.me.picker;

/**
 * The rule of a new password: 6 to 16 characters with at least one letter and one digit.
 */
public class PasswordValidator {

    public static final int MIN_LENGTH = 6;
    public static final int MAX_LENGTH = 16;

    public static boolean isValid(String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            }
        }
        return letter && digit;
    }
}
