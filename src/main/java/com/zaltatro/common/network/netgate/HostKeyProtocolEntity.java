package com.zaltatro.common.network.netgate;

/**
 * The key a protocol's host is signed with.
 */
public class HostKeyProtocolEntity {
    public String protocol;
    public String key;
}
