package com.zaltatro.dorvatia.allinone.base.net.service.processor;

import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a task through its steps: each step's interceptRequest in the order added, then the
 * request processor (send and convert); the converted answer comes back through proceed and
 * goes through each step's interceptResponse in the same order, then to the response processor.
 */
public class ProcessorChain implements HttpRequestInterceptor, Interceptor.Chain {
    private final RequestProcessor requestProcessor;
    private final ResponseProcessor responseProcessor;
    private final List<ResponseHandler> steps = new ArrayList<>();
    private int requestIndex;
    private int responseIndex;

    public ProcessorChain(RequestProcessor requestProcessor, ResponseProcessor responseProcessor) {
        this.requestProcessor = requestProcessor;
        this.responseProcessor = responseProcessor;
    }

    public void addHeader(String name, ResponseHandler handler) {
        if (handler != null) {
            steps.add(handler);
        }
    }

    public void start(RequestTask task) {
        requestIndex = 0;
        proceedRequest(task);
    }

    @Override
    public <T> void proceed(RequestTask<T> task) {
        responseIndex = 0;
        proceedResponse(task);
    }

    @Override
    public void proceedRequest(RequestTask task) {
        if (requestIndex < steps.size()) {
            steps.get(requestIndex++).interceptRequest(this, task);
        } else {
            requestProcessor.processRequest(task);
        }
    }

    @Override
    public void proceedResponse(RequestTask task) {
        if (responseIndex < steps.size()) {
            steps.get(responseIndex++).interceptResponse(this, task);
        } else {
            responseProcessor.processRequest(task);
        }
    }
}
