package com.zaltatro.dorvatia.allinone.base.net.service.processor;

/**
 * The end of the chain that hands the answer to the callback.
 */
public interface ResponseProcessor extends RequestProcessor {
}
