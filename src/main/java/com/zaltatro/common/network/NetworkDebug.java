package com.zaltatro.common.network;

/**
 * Switches the network layer's debug output on.
 */
public class NetworkDebug {
    public static volatile boolean enabled = false;
}
