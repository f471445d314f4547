/*
 * Holds one page of friend applies as the server returns it: a paging flag and the entries, which
 * callers can read without null checks.
 */
package com.dorvatia.love.modul.friend.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of friend applies.
 */
public class ApplyFriendListEntity implements Entity {
    private int hasNextPage;
    private List<AppplyCantInfoEntity> list;

    /** Only 1 means another page exists. */
    public boolean hasNextPage() {
        return hasNextPage == 1;
    }

    public List<AppplyCantInfoEntity> getList() {
        // A null list gives a new empty list on each call, so anything added to it is not kept.
        return list != null ? list : new ArrayList<AppplyCantInfoEntity>();
    }
}
