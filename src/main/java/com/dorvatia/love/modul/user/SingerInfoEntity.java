/*
 * Holds a singer's public profile fields as a Serializable entity, with a fallback for the
 * verification message.
 */
package com.dorvatia.love.modul.user;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.io.Serializable;

public class SingerInfoEntity implements Entity, Serializable {
	public long singerId;
	public String singerName = "";
    public String intro = "";
	public String avatar = "";
    public int fansCount = 0;
    public String repreSong = "";
    public String sizable_avatar;
	public String verifyMsg;

    /**
     * Returns a fixed default label when verifyMsg is null or empty, so callers never get an empty
     * message.
     */
    public String getVerifyMsg() {
        if (TextUtils.isEmpty(verifyMsg)) {
            return "认证歌手";
        } else {
            return verifyMsg;
        }
    }

}
