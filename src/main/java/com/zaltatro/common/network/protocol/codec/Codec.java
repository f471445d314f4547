package com.zaltatro.common.network.protocol.codec;

/**
 * A body encoding: its id, whether bytes are in it, and how to undo it.
 */
public interface Codec {
    int getId();

    boolean canHandle(byte[] data);

    byte[] decode(byte[] data) throws Exception;
}
