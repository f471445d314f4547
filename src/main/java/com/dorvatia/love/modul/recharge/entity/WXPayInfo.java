/*
 * Holds the string parameters of a WeChat payment request and has no logic beyond toString.
 */
package com.dorvatia.love.modul.recharge.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class WXPayInfo implements Entity
{

    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;
    public String packageValue;

    @Override
    public String toString()
    {
        // Each field is printed in single quotes, and a null field prints as the text null because
        // StringBuilder.append writes that for a null reference.
        final StringBuilder sb = new StringBuilder("WXPayInfo{");
        sb.append("appid='").append(appid).append('\'');
        sb.append(", noncestr='").append(noncestr).append('\'');
        sb.append(", partnerid='").append(partnerid).append('\'');
        sb.append(", prepayid='").append(prepayid).append('\'');
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append(", sign='").append(sign).append('\'');
        sb.append(", packageValue='").append(packageValue).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
