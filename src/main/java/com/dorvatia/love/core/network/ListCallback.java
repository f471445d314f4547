package com.dorvatia.love.core.network;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * {@link ResponseCallbacks.ListCallback} under the name its callers import; the element class
 * is read from the type argument given here.
 */
public abstract class ListCallback<T extends Entity> extends ResponseCallbacks.ListCallback<T> {
}
