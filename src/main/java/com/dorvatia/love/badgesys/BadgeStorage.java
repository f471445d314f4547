package com.dorvatia.love.badgesys;

import android.content.SharedPreferences;

import com.zaltatro.common.AppHelper;

class BadgeStorage {
    private SharedPreferences prefs;

    public BadgeStorage() {
        // Mode 0 is MODE_PRIVATE. The application must already exist when BadgeManager is first
        // used.
        this.prefs = AppHelper.getApplication().getSharedPreferences("cupid_badges", 0);
    }


}
