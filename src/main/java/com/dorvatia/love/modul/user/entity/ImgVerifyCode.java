/*
 * Holds one image verification code: a fixed key, bitmap and URL set at construction, plus a
 * ticket that can be attached later.
 */
package com.dorvatia.love.modul.user.entity;

import android.graphics.Bitmap;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 验证码实体类，包含验证码字符串(mVerifyKey)、用于显示的图片(mVerifyCode)和图片的URL
 */
public class ImgVerifyCode implements Entity
{
    public final String mVerifyKey;
    public final Bitmap mVerifyCode;
    public final String mUrl;
    /**
     * 验证码的ticket
     */
    private String mTicket;

    public ImgVerifyCode(String key, Bitmap code, String url)
    {
        mVerifyKey = key;
        mVerifyCode = code;
        mUrl = url;
    }

    public void setTicket(String ticket)
    {
        mTicket = ticket;
    }

    public String getTicket()
    {
        return mTicket;
    }
}
