package com.dorvatia.love.core.network;

/**
 * {@link ResponseCallbacks.BaseCallback} under the name its callers import.
 */
public abstract class BaseCallback extends ResponseCallbacks.BaseCallback {
}
