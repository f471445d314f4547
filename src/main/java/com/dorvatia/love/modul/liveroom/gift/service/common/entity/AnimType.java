/*
 * Maps numeric animation type codes to enum constants, each of which holds its own code. getType
 * does not switch on its argument directly. It first passes the argument through
 * AnimationDownloadManager's getAnimationType and then maps the returned id to a constant.
 * isSvgaType builds on getType, while isSupportAnimType tests the raw number on its own.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common.entity;

import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;

public enum AnimType {

    /**
     * NULL (-1) is the fallback that getType returns for any id with no matching constant, such as
     * 21.
     */
    NULL(-1),
    //星光流
    LOVEROCKET(1),
    //通用动画类型
    GENERICANIM(2),
    //烟火季
    FIREWORKSEASON(3),
    //动花雨
    FLOWERSRAIN(4),
    //动效 含跳舞，心，动画
    DANCE(5),
    //全屏炸弹
    SCREENBOMB(6),
    //汽车
    CAR(7),
    //轮船
    SHIP(8),
    //飞机
    PLANE(9),
    //爱情花环
    LOVE_TRAVEL(10),
    //专辑展示
    DIGITAL_ALBUM(11),
    //流光溢彩
    LIGHTBURST(12),
    //PK结果动画
    PKRESULT(13),
    //自定义图片跳舞特效
    AVATAR_DANCE(14),
    //升级大动画
    UPGRADE_BIG(15),
    //升级小特效
    UPGRADE_SMALL(16),
    //标签特效
    LABEL(17),
    //SVGA动画
    SVGA_ANIM(18),
    //MP4动画
    MP4(19),

    BEAN_FANS(20),
    //组合SVGA礼物
    SVGA_GROUP_ANIM(22),
    ;

    /**
     * Set once per constant by the constructor. The download processors compare getValue() against
     * a config's animationType, for example MP4 against 19.
     */
    int mValue;

    AnimType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static AnimType getType(int animationType) {

        // The caller's number is translated by the download manager before matching, so the switch
        // sees the manager's type id, not necessarily the argument itself.
        int typeId = AnimationDownloadManager.getInstance().getAnimationType(animationType);

        switch (typeId) {
            case 1:
                return LOVEROCKET;
            case 2:
                return GENERICANIM;
            case 3:
                return FIREWORKSEASON;
            case 4:
                return FLOWERSRAIN;
            case 5:
                return DANCE;
            case 6:
                return SCREENBOMB;
            case 7:
                return CAR;
            case 8:
                return SHIP;
            case 9:
                return PLANE;
            case 10:
                return LOVE_TRAVEL;
            case 11:
                return DIGITAL_ALBUM;
            case 12:
                return LIGHTBURST;
            case 13:
                return PKRESULT;
            case 14:
                return AVATAR_DANCE;
            case 15:
                return UPGRADE_BIG;
            case 16:
                return UPGRADE_SMALL;
            case 17:
                return LABEL;
            case 18:
                return SVGA_ANIM;
            case 19:
                return MP4;
            case 20:
                return BEAN_FANS;
            case 22:
                return SVGA_GROUP_ANIM;
            // Any id without a case falls to NULL, including 0, 21 and negative values.
            default:
                return NULL;
        }

    }

    /**
     * True only when the mapped type is SVGA_ANIM (18). A mapped SVGA_GROUP_ANIM (22) gives false.
     */
    public static boolean isSvgaType(int animationType) {
        return getType(animationType) == AnimType.SVGA_ANIM;
    }
    
    /**
     * Checks the raw argument, with no manager lookup, against 1 to 20 inclusive. So 1 and 20
     * pass, while 0, 21 and 22 fail.
     */
    public static boolean isSupportAnimType(int animationType) {
        return animationType >= 1 && animationType <=20;
    }
}
