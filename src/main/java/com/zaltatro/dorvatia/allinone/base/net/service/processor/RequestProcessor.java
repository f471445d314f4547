package com.zaltatro.dorvatia.allinone.base.net.service.processor;

import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;

/**
 * One end of the chain: sends the request, or delivers the answer.
 */
public interface RequestProcessor {
    <T> void processRequest(RequestTask<T> task);

    <T> void processError(RequestTask<T> task, Throwable e);
}
