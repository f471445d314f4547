/*
 * Groups integer codes, type values and the cupid room tag prefix as constants, with no behaviour
 * of their own.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

public class TagConstant {
    public interface CupidLiveRoom{
        String CP_ROOM_TAG_HEAD = "cupid_room:";
        int CP_ROOM_TAG_CODE = 3;
    }

    public interface Code {
        int LISTEN_MUSIC = 0;
        int GROUP_IN_OUT = 1;
    }

    //1注册  2反注册
    public interface Type {
        int GROUP_REGISTE_IN = 1;
        int GROUP_UNREGISTE_OUT = 2;
    }
}
