/*
 * Warning for one user: the target id and the warning text to display. toString prints warnMsg
 * under the label warningMsg.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 警告用户的消息
 */
public class WarnUserMsg  implements Entity {
    public long kugouId;
    public String warnMsg;
    @Override
    public String toString() {
        return "WarnUserMsg{" +
                "kugouId=" + kugouId +
                ", warningMsg='" + warnMsg + '\'' +
                '}';
    }
}
