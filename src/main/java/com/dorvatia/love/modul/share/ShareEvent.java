/*
 * Carries a share outcome: a status that is one of the four constants, an optional channel type
 * and message, and a canceled flag.
 */
package com.dorvatia.love.modul.share;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ShareEvent implements Entity {

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILTURE = 1;

    public static final int STATUS_CANCEL = 2;

    public static final int STATUS_NOT_SUPPORT = 3;

    public int status;

    public int type;

    public String msg;

    public boolean canceled;

    /**
     * Fields a constructor does not set keep Java defaults, e.g. new ShareEvent(STATUS_CANCEL) has
     * type 0, msg null and canceled false; no constructor sets canceled.
     */
    public ShareEvent(int status) {
        this.status = status;
    }

    public ShareEvent(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public ShareEvent(int status, int type, String msg) {
        this.status = status;
        this.type = type;
        this.msg = msg;
    }

}
