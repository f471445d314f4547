/*
 * One page of a named group's members for a room, with the total member count and a hasMore flag.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public class GroupMembersEntity implements Entity {
    public String groupName;
    public int page;
    public int hasMore;
    public int totalCount; //成员总数
    public long roomId;
    public List<GroupMembersItemEntity> memberInfo;
}
