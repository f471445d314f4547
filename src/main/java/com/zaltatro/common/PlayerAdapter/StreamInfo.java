/*
 * Public pair of user and stream IDs, both null until assigned.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class StreamInfo implements Entity {
    public String userID = null;
    public String streamId = null;
}
