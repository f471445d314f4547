package com.zaltatro.dorvatia.allinone.base.net.service.plugin.serializer;

/**
 * Writes a request body object as text.
 */
public interface KeySerializer {
    String serialize(Object body);
}
