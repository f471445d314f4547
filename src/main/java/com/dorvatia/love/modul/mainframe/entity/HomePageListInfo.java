/*
 * One page of home-screen user entries parsed from JSON, with a page flag, a message and a long
 * times value. Each nested entry holds one user's profile and status integers, which helper
 * methods turn into booleans that are true only for the value 1.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * 首页数据Model
 */

public class HomePageListInfo implements Entity {

    @SerializedName("hasNextPage")
    public int hasNextPage;
    @SerializedName("msg")
    public String msg;

    @SerializedName("list")
    public List<HomePageListInfo.HomePageListEntity> list;

    @SerializedName("times")
    public long times;

    /**
     * Returns true only for 1; 0 or any other value returns false.
     */
    public boolean hasNextPage(){
        return hasNextPage==1;
    }

    public static class HomePageListEntity implements Entity {
        public long kugouId;
        public String nickName;
        public int liveStatus;
        public int age;
        public int sex;
        public String slogan;
        public long roomId;
        public int onlineStatus;
        public String location;
        public String userLogo;
        public int praiseStatus;
        public int isRealPersonUserLogo;
        public int topStatus;

        public boolean hasPraise() { return praiseStatus == 1;}

        public boolean isOnline(){
            return onlineStatus==1;
        }

        public int getIsRealPersonUserLogo() {
            return isRealPersonUserLogo;
        }

        public boolean isRealPersonUserLogo(){
            return isRealPersonUserLogo==1;
        }

        public void setIsRealPersonUserLogo(int isRealPersonUserLogo) {
            this.isRealPersonUserLogo = isRealPersonUserLogo;
        }

        public boolean isLivingStatus(){
            return liveStatus==1;
        }


        /**
         * Entries are equal when kugouId matches and the runtime classes are identical, so a
         * subclass instance never equals a plain entry. hashCode uses the same id, so several
         * entries for one user collapse to one in a set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            HomePageListEntity that = (HomePageListEntity) o;
            return kugouId == that.kugouId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(kugouId);
        }
    }
}
