package com.zaltatro.dorvatia.allinone.base.net.service.plugin.converter;

/**
 * The converter a request builder takes (see adapter.converter.ResponseConverter).
 */
public interface ResponseConverter extends com.zaltatro.dorvatia.allinone.base.net.service.adapter.converter.ResponseConverter {
}
