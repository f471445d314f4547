/*
 * Hands each task straight to the next step in both directions. A subclass that overrides one side
 * must still call the chain's proceed method, or the task stops at that step.
 */
package com.zaltatro.dorvatia.allinone.base.net.service.interceptor;

import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;

/**
 * An interceptor that passes everything on; subclasses change one side.
 */
public class BaseInterceptor implements ResponseHandler {

    @Override
    public void interceptRequest(Interceptor.Chain chain, RequestTask task) {
        chain.proceedRequest(task);
    }

    @Override
    public void interceptResponse(Interceptor.Chain chain, RequestTask task) {
        chain.proceedResponse(task);
    }
}
