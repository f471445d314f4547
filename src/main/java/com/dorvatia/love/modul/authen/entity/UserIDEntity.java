/*
 * Result of the user real-name info query: an account id, name and card number fields, and a
 * numeric verification status.
 */
package com.dorvatia.love.modul.authen.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class UserIDEntity implements Entity {
    public long kugouId;
    public String secretName;
    public String secretCardNo;
    /**
     * 认证状态
     */
    public int status;
}
