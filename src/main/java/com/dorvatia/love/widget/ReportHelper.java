package com.dorvatia.love.widget;

import android.app.Activity;

/**
 * Reports a user from the profile page (see {@link ReportDialog}).
 */
public class ReportHelper {

    public void report(Activity activity, boolean isMatchmaker, long kugouId, int sex, String nickName) {
        new ReportDialog().show(activity, isMatchmaker, kugouId, sex, nickName);
    }
}
