/*
 * Response data holding a total coin sum and a list of ranked entries, each with a user's coin
 * amount and profile fields. Both levels implement the Entity marker and expose public fields with
 * no checks.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public class MagicRankResponseEntity implements Entity {
    public long totalCoin;
    public List<MagicRankEntity> rankVOList;

    public static class MagicRankEntity implements Entity {
        public long coin;
        public String nickName;
        public long kugouId;
        public String userLogo;
        public String location;
        public int age;
        public int sex;

        @Override
        public String toString() {
            // Leaves sex out of the text, so log output built from this never shows it.
            return "MagicRankEntity{" +
                    "coin=" + coin +
                    ", nickName='" + nickName + '\'' +
                    ", kugouId=" + kugouId +
                    ", userLogo='" + userLogo + '\'' +
                    ", location='" + location + '\'' +
                    ", age=" + age +
                    '}';
        }
    }
}
