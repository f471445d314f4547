package com.dorvatia.love.common.luban;

/**
 * Hears how a compression goes: started, the compressed result, or the error that stopped it.
 */
public interface CompressListener<T> {

    void onStart();

    void onSuccess(T result);

    void onError(Throwable e);
}
