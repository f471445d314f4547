package com.zaltatro.dorvatia.allinone.base.net.service;

/**
 * A callback for requests whose answer is only checked, not parsed (raw text).
 */
public interface NetResultCallback extends ResponseCallback<String> {
}
