/*
 * Plain data holder for the room details the anchor side receives: a basic room record plus the
 * users in the room. It has no logic beyond toString.
 */
package com.dorvatia.love.modul.liveroom.data.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * 主播端获取主播房间信息实体
 */
public class OwnerRoomInfoEntity implements Entity {

    public RoomBasicInfoEntity roomBasicInfo;

    /**
     * Each entry is a ViewerRoomInfoResponseEntity.RoomActorEntity, so mic helpers such as
     * macIsClose and getChangeMacAction apply to these users as well.
     */
    public List<ViewerRoomInfoResponseEntity.RoomActorEntity> users;

    @Override
    public String toString() {
        return "OwnerRoomInfoEntity{" +
                "roomBasicInfo=" + roomBasicInfo +
                ", users=" + users +
                '}';
    }

    /**
     * 主播端获取主播房间信息
     */
    public static class RoomBasicInfoEntity implements Entity {
        public long roomId;

        public int liveStatus;

        public String roomName;

        @Override
        public String toString() {
            return "RoomBasicInfoEntity{" +
                    "roomId=" + roomId +
                    ", liveStatus='" + liveStatus + '\'' +
                    ", roomName='" + roomName + '\'' +
                    '}';
        }
    }


}
