package com.zaltatro.dorvatia.allinone.base.net.service.plugin.resolver;

/**
 * The resolver a request builder takes (see adapter.resolver.HostResolver).
 */
public interface HostResolver extends com.zaltatro.dorvatia.allinone.base.net.service.adapter.resolver.HostResolver {
}
