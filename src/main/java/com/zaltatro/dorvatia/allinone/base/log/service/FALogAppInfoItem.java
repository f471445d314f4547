package com.zaltatro.dorvatia.allinone.base.log.service;

/**
 * The app facts the native log writes into each file's head.
 */
public class FALogAppInfoItem {
    public String platform;
    public String version;
    public int cacheNumofDay;
    public String channel;
    public String sysVersion;
    public String uuid;
    public String device;
}
