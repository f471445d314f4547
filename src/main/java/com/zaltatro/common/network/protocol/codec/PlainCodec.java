package com.zaltatro.common.network.protocol.codec;

/**
 * Text with no encoding: anything not gzip or deflate.
 */
public class PlainCodec implements Codec {
    @Override
    public int getId() {
        return 1;
    }

    @Override
    public boolean canHandle(byte[] data) {
        return data != null && !new GzipCodec().canHandle(data) && !new DeflateCodec().canHandle(data);
    }

    @Override
    public byte[] decode(byte[] data) {
        return data;
    }
}
