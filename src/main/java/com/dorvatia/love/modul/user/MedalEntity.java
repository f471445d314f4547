/*
 * Holds one medal's data and picks the URL of its image.
 */
package com.dorvatia.love.modul.user;

import android.text.TextUtils;

import com.dorvatia.love.common.guard.GuardHelper;
import com.dorvatia.love.modul.liveroom.entity.Entity;

public class MedalEntity implements Entity{
   public int medalId;
   public String medalName = "";
   public String extContent = "";
   public String content = "";
    //兼容信息
    private String imgurl = "";
    private String imgurlv2 = "";
   public int metalValue;
   public int medallight;

    /**
     * Falls back to imgurl when imgurlv2 is null or empty; otherwise it passes imgurlv2 to
     * GuardHelper.getCloudImageSizeUrl with the size string 48x48.
     */
    public String getMedalUrl(){
        if(TextUtils.isEmpty(imgurlv2)){
            return imgurl;
        }
        return GuardHelper.getCloudImageSizeUrl(imgurlv2, "48x48");
    }
}
