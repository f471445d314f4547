package com.zaltatro.dorvatia.allinone.base.net.request.dns;

/**
 * Configuration of the HTTP DNS lookup
 */

public interface DnsConfig {

    // 需要查询是否有 DNS 的域名列表
    String[] getHosts();

    // HTTP DNS 服务器的 IP 列表
    String[] getBackupHosts();
}
