/*
 * Identity codec with id 0 that claims every input, even null, and returns it unchanged.
 */
package com.zaltatro.common.network.protocol.codec;

/**
 * Bytes as they came.
 */
public class RawCodec implements Codec {
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean canHandle(byte[] data) {
        return true;
    }

    @Override
    public byte[] decode(byte[] data) {
        return data;
    }
}
