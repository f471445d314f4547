/*
 * One page of song search results, with hasNextPage equal to 1 when the presenter should treat
 * more pages as available.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

public class SearchResultEntity implements Entity {

    public List<SongFriendSearchEntity> list;
    public int hasNextPage;

    public boolean isEmpty() {
        return list == null || list.size() == 0;
    }
}
