package com.zaltatro.dorvatia.allinone.base.net.service;

/**
 * The callback the app's response handlers implement; the same contract as ResponseCallback.
 */
public interface HttpCallback<T> extends ResponseCallback<T> {
}
