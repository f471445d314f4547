/*
 * Gson-mapped page of blocked users. The outer object carries the list and a next-page flag. Each
 * BlackUserInfo row is both an Entity and a LayoutItem, so the same object gives the recycler its
 * row layout and the two view ids whose clicks it reports.
 */
package com.dorvatia.love.modul.me.entity;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.zaltatro.common.ui.recycler.LayoutItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlackInfoBean implements Entity{
    @SerializedName("list")
    public List<BlackUserInfo> blackUserList;

    /**
     * The server sends 1 when another page exists, and BlackListPresenter compares this value to 1
     * to set its hasMore flag.
     */
    @SerializedName("hasNextPage")
    public int hasNextPage;

    public static class BlackUserInfo implements Entity, LayoutItem {

        @SerializedName("kugouId")
        private long kugouId;
        @SerializedName("nickName")
        private String nickName;
        @SerializedName("userLogo")
        private String userLogo;
        @SerializedName("sex")
        private int sex;
        @SerializedName("age")
        private int age;
        @SerializedName("location")
        private String location;
        @SerializedName("blackTime")
        private long blackTime;

        public long getKugouId() {
            return kugouId;
        }

        public void setKugouId(long kugouId) {
            this.kugouId = kugouId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public void setUserLogo(String userLogo) {
            this.userLogo = userLogo;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public long getBlackTime() {
            return blackTime;
        }

        public void setBlackTime(long blackTime) {
            this.blackTime = blackTime;
        }

        /**
         * Returns the ids of the cancel button and the avatar; BlackListActivity's click listener
         * checks for these two ids to unblock the user or open the profile.
         */
        @Override
        public int[] clickableViewIds() {
            return new int[]{R.id.tv_cancle_black,R.id.iv_visitor_avatar};
        }

        /**
         * Row layout the adapter inflates for each blocked user.
         */
        @Override
        public int getLayoutId() {
            return R.layout.view_black_user_item;
        }
    }
}
