package com.zaltatro.common.network.info;

/**
 * The connection the device is on.
 */
public class NetworkInfo {
    public int type;
    public String operator;
    public boolean connected;
}
