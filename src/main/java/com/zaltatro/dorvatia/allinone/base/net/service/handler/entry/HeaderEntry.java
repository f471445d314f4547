/*
 * Lets a handler stored under a key serve as the chain's HeaderEntry: getName returns getKey and
 * getValue returns getHandler, so an implementer writes only those two.
 */
package com.zaltatro.dorvatia.allinone.base.net.service.handler.entry;

import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.HttpRequestInterceptor;

/**
 * A handler with the key it was added under.
 */
public interface HeaderEntry extends HttpRequestInterceptor.HeaderEntry {
    String getKey();

    ResponseHandler getHandler();

    @Override
    default String getName() {
        return getKey();
    }

    @Override
    default ResponseHandler getValue() {
        return getHandler();
    }
}
