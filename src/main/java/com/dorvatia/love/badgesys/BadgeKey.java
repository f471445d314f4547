/*
 * Map key made of a badge type and an optional tag. equals and hashCode agree: keys are equal when
 * the types match and the tags are equal strings, so lookups work for any new instance with the
 * same values.
 */
package com.dorvatia.love.badgesys;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 用作map的key
 */
public class BadgeKey {
    private int badgeType;
    private String badgeTag;

    public BadgeKey(int badgeType, String badgeTag) {
        this.badgeType = badgeType;
        this.badgeTag = badgeTag;
    }


    public int getBadgeType() {
        return badgeType;
    }


    public String getBadgeTag() {
        return badgeTag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BadgeKey)) {
            return false;
        }
        BadgeKey otherKey = (BadgeKey) obj;
        // Matches when types are equal and tags are equal strings, including both null.
        return getBadgeType() == otherKey.getBadgeType()
                && TextUtils.equals(getBadgeTag(), otherKey.getBadgeTag());
    }

    @Override
    public int hashCode() {
        String badgeTag = getBadgeTag();
        int result = getBadgeType();
        // Null and empty tags both hash to 0 but are not equal, which only shares a bucket.
        // Example: type 2 with a null tag gives Arrays.hashCode([2, 0]) = 31 * 33 + 0 = 1023.
        int badgeHash = !TextUtils.isEmpty(badgeTag) ? badgeTag.hashCode() : 0;
        return Arrays.hashCode(new int[]{result, badgeHash});
    }
}
