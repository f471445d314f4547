/*
 * Returns the SIM operator code, or an empty string when there is no application, no telephony
 * service or no operator value.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.AppHelper;

/**
 * The SIM's operator code (MCC+MNC), "" without a SIM.
 */
public class SimUtils {
    public static String getSimNumber() {
        Context ctx = AppHelper.getApplication();
        TelephonyManager tm = ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }
}
