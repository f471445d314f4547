/*
 * Holds a show flag read from the JSON key show. It defaults to -1, so when the key is missing
 * isShow returns false.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

/**
 * 交友===推荐==Model
 */

public class FirstInviteEntity implements Entity {

    @SerializedName("show")
    private int show = -1;

    public boolean isShow() {
        return show == 1;
    }

}
