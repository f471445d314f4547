/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

public class TIMBackgroundParam {
    private int c2cUnread;

    public void setC2cUnread(int c2cUnread) {
        this.c2cUnread = c2cUnread;
    }

    public int getC2cUnread() {
        return c2cUnread;
    }
}
