package com.zaltatro.dorvatia.allinone.base.net.service.converter.response;

/**
 * The converter FxHttpClient installs (see adapter.converter.ResponseConverter).
 */
public interface ResponseConverter extends com.zaltatro.dorvatia.allinone.base.net.service.plugin.converter.ResponseConverter {
}
