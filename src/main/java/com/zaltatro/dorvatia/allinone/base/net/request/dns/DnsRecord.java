package com.zaltatro.dorvatia.allinone.base.net.request.dns;

/**
 * 封装的 DNS 缓存对象
 */

public class DnsRecord {
    // IP 列表
    public String[] ips;
    // 有效期
    public int ttl = 0;
    // 更新时间
    public long updateTime = 0;
}
