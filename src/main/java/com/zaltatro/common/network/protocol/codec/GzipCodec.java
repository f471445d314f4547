/*
 * Recognises gzip bodies by their two magic bytes and decompresses them whole into memory;
 * RetryAttempt picks it for codec id 2.
 */
package com.zaltatro.common.network.protocol.codec;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * gzip bodies (magic 1f 8b).
 */
public class GzipCodec implements Codec {
    @Override
    public int getId() {
        return 2;
    }

    @Override
    public boolean canHandle(byte[] data) {
        // More than two bytes are required, so a bare two-byte header is not taken as gzip.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    @Override
    public byte[] decode(byte[] data) throws Exception {
        try (BufferedSource source = Okio.buffer(Okio.source(new GZIPInputStream(new ByteArrayInputStream(data))))) {
            return source.readByteArray();
        }
    }
}
