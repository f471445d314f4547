package com.dorvatia.love.core.network;

/**
 * The request callbacks of the task tips, as {@link ResponseCallbacks}.
 */
public interface RequestCallbacks {

    abstract class ResultCallback extends ResponseCallbacks.ResultCallback {
    }
}
