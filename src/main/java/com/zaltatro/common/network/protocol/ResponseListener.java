package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.NetworkEncryption;

import org.apache.http.Header;

/**
 * Receives an answer as it arrives: status, headers, then the decoded body.
 */
public interface ResponseListener<T> {
    boolean onStatusCode(int statusCode);

    boolean onStatusText(String statusText);

    boolean onHeaders(Header[] headers);

    void setResponseBytes(byte[] bytes);

    /** The codec the body is decoded with (null: none). */
    NetworkEncryption.Encryptor getEncryptor();
}
