/*
 * Gson-mapped result of an award calculation holding a sharer nickname, a coin amount and a
 * redirect target, with plain getters and setters.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 计算结果
 */
public class CalculateAwardEntity implements Entity
{
    /**
     * Each SerializedName key matches its field name, so renaming a field leaves the JSON mapping
     * unchanged.
     */
    @SerializedName("shareNickName")
    private String shareNickName;
    /**
     * The coin amount is kept as a string, so any numeric use needs parsing by the caller.
     */
    @SerializedName("receiveCoin")
    private String receiveCoin;
    @SerializedName("redirectUrl")
    private String redirectUrl;

    public String getShareNickName()
    {
        return shareNickName;
    }

    public void setShareNickName(String shareNickName)
    {
        this.shareNickName = shareNickName;
    }

    public String getReceiveCoin()
    {
        return receiveCoin;
    }

    public void setReceiveCoin(String receiveCoin)
    {
        this.receiveCoin = receiveCoin;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }
}
