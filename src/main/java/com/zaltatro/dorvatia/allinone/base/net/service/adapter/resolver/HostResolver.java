package com.zaltatro.dorvatia.allinone.base.net.service.adapter.resolver;

/**
 * Rewrites a request url before it is sent (e.g. its host to an address from HTTP DNS); null
 * keeps the url.
 */
public interface HostResolver {
    String resolve(String url);
}
