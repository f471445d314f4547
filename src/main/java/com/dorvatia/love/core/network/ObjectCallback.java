package com.dorvatia.love.core.network;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * {@link ResponseCallbacks.ObjectCallback} under the name its callers import; the entity class
 * is read from the type argument given here.
 */
public abstract class ObjectCallback<T extends Entity> extends ResponseCallbacks.ObjectCallback<T> {
}
