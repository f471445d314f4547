/*
 * Saves badge counts in the private "cupid_badges" preferences, one int per key. A count of zero
 * or below removes the entry, so a missing key and a zero both read back as 0.
 */
package com.dorvatia.love.badgesys;

import android.content.SharedPreferences;

import com.zaltatro.common.AppHelper;

class BadgeStorage {
    private SharedPreferences prefs;

    public BadgeStorage() {
        this.prefs = AppHelper.getApplication().getSharedPreferences("cupid_badges", 0);
    }

    private static String name(BadgeKey key) {
        // Type 3 with tag "chat" is stored as "3_chat"; a null tag gives "3_", the same name as an
        // empty tag, so the two share one stored count.
        return key.getBadgeType() + "_" + (key.getBadgeTag() == null ? "" : key.getBadgeTag());
    }

    int getCount(BadgeKey key) {
        return prefs.getInt(name(key), 0);
    }

    void putCount(BadgeKey key, int count) {
        if (count <= 0) {
            prefs.edit().remove(name(key)).apply();
        } else {
            prefs.edit().putInt(name(key), count).apply();
        }
    }
}
