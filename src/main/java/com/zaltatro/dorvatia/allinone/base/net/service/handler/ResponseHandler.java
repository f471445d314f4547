package com.zaltatro.dorvatia.allinone.base.net.service.handler;

import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.Interceptor;

/**
 * A named step a request builder adds to its requests' chain.
 */
public interface ResponseHandler extends Interceptor {
}
