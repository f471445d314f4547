/*
 * Source-retained annotation that declares a constant array of animation source type codes, 0
 * through 4.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 动画类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnimSourceTypes {
    int[] sourceTypes = {0, 1, 2, 3, 4};
}
