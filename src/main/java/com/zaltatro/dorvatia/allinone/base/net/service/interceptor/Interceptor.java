package com.zaltatro.dorvatia.allinone.base.net.service.interceptor;

import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;

/**
 * Sees each request before it is sent and each answer before its callback; it hands the task on
 * through the chain (or holds it, as the verify-code step does).
 */
public interface Interceptor {

    void interceptRequest(Chain chain, RequestTask task);

    void interceptResponse(Chain chain, RequestTask task);

    interface Chain {
        void proceedRequest(RequestTask task);

        void proceedResponse(RequestTask task);
    }
}
