/*
 * Wraps one CodeEntity reference in a public field, set by the constructor without checks.
 */
package com.dorvatia.love.modul.mainframe.holder;

import com.dorvatia.love.modul.user.entity.CodeEntity;

/**
 * 位置变化
 */
public class LocationChangedEvent {
    public CodeEntity code;

    public LocationChangedEvent(CodeEntity code) {
        this.code = code;
    }
}
