/*
 * A VideoView whose surface is set as a media overlay, so it is drawn above other SurfaceViews in
 * the window while staying beneath the window itself.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.dorvatia.allinone.base.common.util.ScreenUtil;

/**
 * 直播秀视正方形显示区域,可直接扩展，需要更改尺寸的地方就写就行
 */
public class PlayerView extends VideoView {

    private int screenWidth;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenWidth = ScreenUtil.getScreenWidth(context);

        setZOrderMediaOverlay(true);

    }

}
