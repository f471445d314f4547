/*
 * One page of a room's applicant list, with the live user, the page number and a hasMore flag.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public class ApplyListRepsonseEntity implements Entity {

    public long roomId;
    public int page;
    public int hasMore;
    public GroupMembersItemEntity livingUser;
    public List<GroupMembersItemEntity> applyList;
}
