/*
 * Event object that wraps a single UserInfoEntity, given at construction and exposed as a public
 * mutable field.
 */
package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;

public class CaptureEvent implements Entity {
    public CaptureEvent(UserInfoEntity userInfoEntity) {
        this.userInfoEntity = userInfoEntity;
    }
    public UserInfoEntity userInfoEntity;

}
