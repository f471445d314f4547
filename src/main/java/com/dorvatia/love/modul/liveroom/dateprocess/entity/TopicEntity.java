/*
 * Gson model of a topic template: two int timings and a CommonTopic holding a guest topic list and
 * a matchmaker topic list. getGuestTopic falls back to the matchmaker list when the guest list is
 * null, so one list can serve both audiences.
 */
package com.dorvatia.love.modul.liveroom.dateprocess.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 发题模板的实体类
 */
public class TopicEntity implements Entity {

    /**
     * The serialized names equal the field names, so renaming a field here does not change the
     * JSON keys.
     */
    @SerializedName("beckoningSucTime")
    private int beckoningSucTime;

    @SerializedName("invitationTime")
    private int invitationTime;

    /**
     * Created with this instance as its enclosing object, since CommonTopic is a non-static inner
     * class.
     */
    @SerializedName("commonTopics")
    private CommonTopic commonTopics = new CommonTopic();

    public int getBeckoningSucTime() {
        return beckoningSucTime;
    }

    public void setBeckoningSucTime(int beckoningSucTime) {
        this.beckoningSucTime = beckoningSucTime;
    }

    public int getInvitationTime() {
        return invitationTime;
    }

    public void setInvitationTime(int invitationTime) {
        this.invitationTime = invitationTime;
    }

    public CommonTopic getCommonTopics() {
        return commonTopics;
    }

    public void setCommonTopics(CommonTopic commonTopics) {
        this.commonTopics = commonTopics;
    }

    public class CommonTopic implements Entity {

        @SerializedName("guest")//用guest给客人话题赋值
        private List<TopicContextEntity> guestTopic = new ArrayList<>();


        @SerializedName("matchMaker")//既给嘉宾也给客人话题赋值
        private List<TopicContextEntity> matchMaker = new ArrayList<>();

        public List<TopicContextEntity> getGuestTopic() {
            // The fallback applies only to null: an empty guest list is returned as is, not
            // replaced by the matchmaker list.
            return guestTopic == null ? matchMaker : guestTopic;
        }

        public void setGuestTopic(List<TopicContextEntity> guestTopic) {
            this.guestTopic = guestTopic;
        }

        public List<TopicContextEntity> getMatchMaker() {
            return matchMaker;
        }

        public void setMatchMaker(List<TopicContextEntity> matchMaker) {
            this.matchMaker = matchMaker;
        }
    }
}
