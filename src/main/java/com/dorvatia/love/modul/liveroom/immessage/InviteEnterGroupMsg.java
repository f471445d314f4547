package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.io.Serializable;

/**
 * Command 4001: a user (kugouId) invites the receiver into a matchmaker's group (groupInfoVO).
 * Serializable, so it can be handed to the invite dialog in an Intent.
 */
public class InviteEnterGroupMsg implements Entity, Serializable {

    /**
     * 邀请人kugouid
     */
    public long kugouId;

    public GroupInfoEntity groupInfoVO;

    /**
     * A matchmaker's group as the group queries return it.
     */
    public static class GroupInfoEntity implements Entity, Serializable {
        public String groupId;
        public String groupName;
        public int memberSize;
        public int girlSize;
        /**
         * 群主(红娘/月老)
         */
        public long masterId;
        public String masterName;
        public int masterSex;
        public String userLogo;
        public String introduction;
        public String location;
        /**
         * The viewer's relation to the group; null when unknown.
         */
        public JoinGroupStatus ext;

        public String getGroupName() {
            return groupName;
        }

        public int getMemberSize() {
            return memberSize;
        }

        public int getGirlSize() {
            return girlSize;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getLocation() {
            return location;
        }
    }

    public static class JoinGroupStatus implements Entity, Serializable {
        /**
         * 1: the viewer is in the group
         */
        public int isMyGroup;
    }
}
