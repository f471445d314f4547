/*
 * Describes one member or applicant row: profile data, location, tags, requested song, and the
 * join and invite states. localInviteStatus is a separate invite state held on the client. It
 * starts at the normal value and uses the same three constants as inviteStatus.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.ArrayList;

public class GroupMembersItemEntity implements Entity {
    public String userLogo;
    public long kugouId;
    public String name;
    public int gender;   // 性别，0-未知，1-男，2-女
    public int verifyStatus; //是否认证
    public int totalCount; //总人数
    public int age;
    public int height;  // 身高
    public int coin;  // 麦位花费
    public byte joinStatus; //当前的状态，0 普通状态，1 上麦状态
    public int inviteStatus; // 邀请相亲的状态，0 普通状态， 1 邀请中 ， 2 玩家在线
    public long applyId; //应聘id

    public int provinceCode;
    public int cityCode;
    public String provinceName; //地区
    public String cityName;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<TagsEntity> tags = new ArrayList<>();  //个人标签
    public String songName;  //点播信息

    //相亲成员邀请状态
    public static final int InviteBlindDateStatusNormal = 0;  // 默认状态
    public static final int InviteBlindDateStatusInviting = 1;  // 邀请中的状态
    public static final int InviteBlindDateStatausOnLine = 2;  // 在邀请列表中，玩家在线，表示被禁用
    public int localInviteStatus = InviteBlindDateStatusNormal; // 本地存储的状态
    public int itemType = 1;  // 成员列表item类型

    //加入状态
    public static final byte JoinStatusNorJoin = 0; //普通身份
    /**
     * joinStatus is a byte, so these constants are bytes and compare with it without a cast.
     */
    public static final byte JoinStatusOnJoin = 1; //已经是嘉宾（不能执行上下麦操作）

    public static class TagsEntity implements Entity {
        public String desc = "";
        public int id;
    }
}
