/*
 * Room id plus name, mobile and video verification flags and a task flag; each finish helper
 * returns true only when its flag is exactly 1.
 */
package com.dorvatia.love.modul.liveroom.entity;

import com.google.gson.annotations.SerializedName;

public class IsCanStarLiveEntity implements Entity {

    public long roomId;
    public int verifiedName;//是否实名认证 1-认证
    public int verifiedMobile;//是否手机认证 1-认证
    /**
     * The JSON key verifyVideo is mapped onto this differently named field.
     */
    @SerializedName("verifyVideo")
    public int verifiedVideo;
    public int hasFinishedTask;

    public boolean finishVerfiedName() {
        return this.verifiedName == 1;
    }

    public boolean finishVerfiedMobile() {
        return this.verifiedMobile == 1;
    }

    public boolean finishVerfiedVideo() {
        return this.verifiedVideo == 1;
    }
}
