package com.zaltatro.dorvatia.allinone.base.net.core.impl.kg;

/**
 * 状态码转换器
 *
 */
public interface StatusCodeMapper {
    /**
     * 将传入的字符串转换成状态码
     */
    int mapStatus(String statusCode);
}
