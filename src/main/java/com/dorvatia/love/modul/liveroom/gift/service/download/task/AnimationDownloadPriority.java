/*
 * Declaration order matters: compareTo puts a higher ordinal first, so Immediately sorts ahead of
 * HIGHT, DEFAULT and LOW.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

public enum AnimationDownloadPriority {
    LOW,
    DEFAULT,
    HIGHT,
    Immediately
}
