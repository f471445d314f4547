package com.zaltatro.dorvatia.allinone.base.net.service.processor;

import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;

/**
 * The next step of a request: the request processor hands its converted answer on here.
 */
public interface HttpRequestInterceptor {

    <T> void proceed(RequestTask<T> task);

    /** A step to run on each request and answer, under its name. */
    interface HeaderEntry {
        String getName();

        ResponseHandler getValue();
    }
}
