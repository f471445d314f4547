/*
 * Checks that a typed phone number is exactly 11 digits and shows an error toast when it is not.
 */
package com.dorvatia.love.modul.user.session;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;

public class PhoneNumberChecker {
    private Activity activity;

    public PhoneNumberChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean validatePhone(String phoneNumber) {
        // e.g. "1234567890" fails the length test and "1234567890a" fails the digit test; both
        // show the same toast.
        if (!hasLength(phoneNumber, 11) || !isPhoneNumber(phoneNumber)) {
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.fx_regpho_phonenumber_error));
            return false;
        } else {
            return true;
        }
    }

    public static boolean hasLength(String target, int length) {
        return !target.isEmpty() && target.length() == length;
    }

    public static boolean isPhoneNumber(String target) {
        // matches needs the whole string to be 11 digits, so leading or trailing spaces fail.
        return !TextUtils.isEmpty(target) && target.matches("\\d{11}");
    }
}
