/*
 * Wraps a Codec in an Encryptor that forwards canHandle and getCodecId to it, with shared static
 * instances for the gzip, deflate, plain and raw codecs.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.codec.Codec;
import com.zaltatro.common.network.protocol.codec.DeflateCodec;
import com.zaltatro.common.network.protocol.codec.GzipCodec;
import com.zaltatro.common.network.protocol.codec.PlainCodec;
import com.zaltatro.common.network.protocol.codec.RawCodec;

public class NetworkEncryption {
    public NetworkEncryption() {
    }

    public static class Encryptor {
        public static Encryptor gzipEncryptor = new Encryptor(new GzipCodec());
        public static Encryptor deflateEncryptor = new Encryptor(new DeflateCodec());
        /**
         * Holds null rather than an instance, so code choosing it must check for null before
         * calling canHandle or getCodecId.
         */
        public static Encryptor noneEncryptor = null;
        public static Encryptor plainEncryptor = new Encryptor(new PlainCodec());
        public static Encryptor rawEncryptor = new Encryptor(new RawCodec());
        private Codec codec;

        public Encryptor(Codec codec) {
            this.codec = codec;
        }

        public boolean canHandle(byte[] data) {
            return this.codec.canHandle(data);
        }

        public int getCodecId() {
            return this.codec.getId();
        }
    }
}
