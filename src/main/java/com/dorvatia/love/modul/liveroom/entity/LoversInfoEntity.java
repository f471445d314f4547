/*
 * Data holder that pairs a girl profile and a boy profile, each a nested LoversInfo, with an int
 * isEligible value. All fields are public and start at Java defaults.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class LoversInfoEntity implements Entity {
    public int isEligible;
    public LoversInfo girl;
    public LoversInfo boy;
    public static class LoversInfo implements Entity {
        public long kugouId;
        public String logo;
        public String nickName;
        public String descp;
        public int value;
        public String location;
        public int age;
        public int sexCustom;
    }

}
