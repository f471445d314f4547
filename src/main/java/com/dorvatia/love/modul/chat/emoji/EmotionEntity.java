/*
 * Holds an emotion's resource id and name; EmotionPanel inserts the name into the text field on a
 * tap.
 */
package com.dorvatia.love.modul.chat.emoji;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class EmotionEntity implements Entity{
    public int resId;
    public String name;
    public EmotionEntity(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
