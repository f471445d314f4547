/*
 * Holds the state of one authentication transaction. The string fields start empty instead of
 * null, and retry is shown unless turned off. The constants give channel and scene codes plus a
 * default error message.
 */
package com.dorvatia.love.modul.authen.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AuthEntity implements Entity {
    public static final String CHANNEL_ZMYZ = "ZMYZ";

    public static final String SCENE_CERTIFY = "CERTIFY";
    public static final String SCENE_VERIFY= "VERIFY";

    public String transactionId = "";
    public String accessToken = "";
    public String scene = "";
    public String channel = "";

    public boolean isFinishActivity;
    public boolean isShowRetry = true;

    public static final String DEFAULT_ERROR_MSG = "请确保本人身份信息正确无误，若认证次数已用尽，请明日再试";

}
