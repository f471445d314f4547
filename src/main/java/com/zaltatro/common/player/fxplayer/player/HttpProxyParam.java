package com.zaltatro.common.player.fxplayer.player;

/**
 * The operator's HTTP proxy a stream is fetched through.
 */
public class HttpProxyParam {
    public int proxyType;
    public String spid;
    public String spkey;
    public String host;
    public String phoneNub;
    public String userAgent;
    public String imsi;
    public String proxyIP;
    public int proxyPort;
}
