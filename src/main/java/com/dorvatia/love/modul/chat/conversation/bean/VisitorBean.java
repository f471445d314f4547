package com.dorvatia.love.modul.chat.conversation.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * 访客列表的一页：是否还有下一页，以及这一页的访客
 */
public class VisitorBean implements Entity {

    /** 1: 还有下一页 */
    public int hasNextPage;

    public List<VisitorInfoEntity> visitorList;

    /**
     * 一位访客和他最后一次来访的时间
     */
    public static class VisitorInfoEntity implements Entity {
        private long kugouId;
        private String nickName;
        private String userLogo;
        private int sex;
        private int age;
        private String location;
        private String slogan;
        /** 秒 */
        private long lastVisitTime;

        public long getKugouId() {
            return kugouId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public String getLocation() {
            return location;
        }

        public String getSlogan() {
            return slogan;
        }

        public long getLastVisitTime() {
            return lastVisitTime;
        }
    }
}
