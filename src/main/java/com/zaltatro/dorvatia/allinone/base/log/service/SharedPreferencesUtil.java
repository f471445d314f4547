package com.zaltatro.dorvatia.allinone.base.log.service;

/**
 * The log's settings, kept in the same settings file as the push's.
 */
public class SharedPreferencesUtil extends com.zaltatro.dorvatia.allinone.base.push.service.util.SharedPreferencesUtil {
}
