package com.zaltatro.common.network.netgate;

/**
 * A gateway address for a host.
 */
public class NetgateEntity {
    public String host;
    public String ip;
    public int port;
}
