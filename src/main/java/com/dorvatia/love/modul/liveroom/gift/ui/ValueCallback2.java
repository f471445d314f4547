/*
 * A generic one-method callback that takes a single value.
 */
package com.dorvatia.love.modul.liveroom.gift.ui;

public interface ValueCallback2<T> {
    void accept(T t);
}
