/*
 * Recognises and inflates zlib-wrapped deflate bodies; RetryAttempt picks it for codec id 3.
 */
package com.zaltatro.common.network.protocol.codec;

import java.io.ByteArrayInputStream;
import java.util.zip.InflaterInputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * zlib deflate bodies (first byte 0x78).
 */
public class DeflateCodec implements Codec {
    @Override
    public int getId() {
        return 3;
    }

    @Override
    public boolean canHandle(byte[] data) {
        // This is the zlib header check: the first byte is 0x78, and the two header bytes read as
        // one big-endian number divide by 31. For example, 78 9C gives 30876 = 31 x 996.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0x78
                && (((data[0] & 0xff) << 8) | (data[1] & 0xff)) % 31 == 0;
    }

    @Override
    public byte[] decode(byte[] data) throws Exception {
        // The whole inflated stream is read into memory.
        try (BufferedSource source = Okio.buffer(Okio.source(new InflaterInputStream(new ByteArrayInputStream(data))))) {
            return source.readByteArray();
        }
    }
}
