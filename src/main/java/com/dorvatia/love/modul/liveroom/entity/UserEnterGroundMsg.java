/*
 * Message data for a user joining a group chat: a visibility flag, sex, manager name, member
 * count, group name, and the joiner's id, nickname and logo. Fields are public and start at Java
 * defaults.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * @说明: 用户进入群聊的提示
 */

public class UserEnterGroundMsg implements Entity {

    /**
     * 1：普通成员进入并且显示，0：管理进入，不显示
     */
    public int invite;
    /**
     * 性别:1:男2:女
     */
    public int sex;

    /**
     * 管理姓名
     */
    public String groupManager;
    // 群成员数
    public int memberSize;

    //房名
    public String groupName;
    public long kugouId;
    public String nickName;//加入成员名
    public String userLogo;//加入成员logo

    @Override
    public String toString() {
        // Includes every field, with strings quoted, to produce a readable log line.
        return "UserEnterGroundMsg{" +
                "invite=" + invite +
                ", sex=" + sex +
                ", groupManager='" + groupManager + '\'' +
                ", memberSize=" + memberSize +
                ", groupName='" + groupName + '\'' +
                ", kugouId=" + kugouId +
                ", nickName='" + nickName + '\'' +
                ", userLogo='" + userLogo + '\'' +
                '}';
    }
}
