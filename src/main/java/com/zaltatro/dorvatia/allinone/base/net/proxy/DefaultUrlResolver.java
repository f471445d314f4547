/*
 * Resolves request URLs by passing each one to the shared HttpDnsResolver and returning its result
 * unchanged.
 */
package com.zaltatro.dorvatia.allinone.base.net.proxy;

import com.zaltatro.dorvatia.allinone.base.net.request.dns.HttpDnsResolver;
import com.zaltatro.dorvatia.allinone.base.net.service.adapter.resolver.HostResolver;

/**
 * 通过HttpDnsResolver解析请求地址
 *
 */
public class DefaultUrlResolver implements HostResolver {
    @Override
    public String resolve(String url) {
        return HttpDnsResolver.getInstance().resolve(url);
    }
}
