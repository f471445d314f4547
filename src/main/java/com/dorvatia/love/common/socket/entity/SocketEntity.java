/*
 * Base data for a socket packet: command code, room, sender and receiver ids, time, an ext string,
 * a secret flag, a gid, a resend flag, and a private request number reached only through its
 * getter and setter.
 */
package com.dorvatia.love.common.socket.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * socket base
 */

public class SocketEntity implements Entity {

    /**
     * rpt holds RPT_FALSE or RPT_TRUE, and each new packet starts as not resent.
     */
    public static final int RPT_FALSE = 0;

    public static final int RPT_TRUE = 1;

    public int cmd;

    public String roomid;

    public String senderid;

    public String receiverid;

    public long time;

    public String ext;

    public int issecrect;

    public String gid = "";

    //是否重传包
    public int rpt = RPT_FALSE;

    private String fxReqNo = "";

    public String getFxReqNo() {
        return fxReqNo;
    }

    public void setFxReqNo(String fxReqNo) {
        this.fxReqNo = fxReqNo;
    }

    public String getGid() {
        return gid;
    }

    public int getRpt() {
        return rpt;
    }

    @Override
    public String toString() {
        // Shows only cmd through issecrect; gid, rpt and fxReqNo are left out.
        return "SocketEntity{" +
                "cmd=" + cmd +
                ", roomid='" + roomid + '\'' +
                ", senderid='" + senderid + '\'' +
                ", receiverid='" + receiverid + '\'' +
                ", time=" + time +
                ", ext='" + ext + '\'' +
                ", issecrect=" + issecrect +
                '}';
    }

}
