package com.zaltatro.dorvatia.core.common.http;

/**
 * The app servers' answer envelope (code, msg, data), as BaseResponseEntity.
 */
public class CPResponseEntity<T> extends BaseResponseEntity<T> {
}
