/*
 * User profile data: age, body stats, location, match count, role and relation flags, plus an
 * optional partner in the nested Lover. isMatchmaker turns its int flag into a boolean that is
 * true only for 1.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class UserInfoEntity implements Entity {
    public int age;
    public int birthYear;
    public int height;
    public long kugouId;
    public String nickName;
    public int sex;//1男孩   2女孩
    public String userLogo;
    public int weight;
    public String cityName;
    public String provinceName;
    public int matchSucNum;
    public int isMatchmaker;
    public int isFriend;
    public int isInGroup;

    public boolean isMatchmaker(){
        return isMatchmaker==1?true:false;
    }

    //对象
    public Lover lover;

    /**
     * Leaves out provinceName, matchSucNum and lover.
     */
    @Override
    public String toString() {
        return "UserInfoEntity{" +
                "age=" + age +
                ", birthYear=" + birthYear +
                ", height=" + height +
                ", kugouId=" + kugouId +
                ", nickName='" + nickName + '\'' +
                ", sex=" + sex +
                ", userLogo='" + userLogo + '\'' +
                ", weight=" + weight +
                ", cityName='" + cityName + '\'' +
                ", isMatchmaker=" + isMatchmaker +
                ", isFriend=" + isFriend +
                ", isInGroup=" + isInGroup +
                '}';
    }

    /**
     * An inner, non-static class, so creating a Lover needs an enclosing UserInfoEntity instance.
     */
    public class Lover implements Entity{
        public long kugouId;
        public String nickName;
        public String userLogo;
    }

}
