package com.zaltatro.dorvatia.allinone.base.net.service.adapter.converter;

import java.lang.reflect.Type;

/**
 * Turns the bytes of an answer into the type its callback asks for.
 */
public interface ResponseConverter {
    Object convert(byte[] data, Type type) throws Exception;
}
