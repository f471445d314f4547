/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.support.security;

import com.huawei.updatesdk.sdk.base.util.crypto.RandomGenerator;

import java.security.MessageDigest;

public final class CryptoParams {
    private CryptoParams() {
    }

    public static byte[] generateSalt() {
        return RandomGenerator.generateRandomBytes(16);
    }

    public static byte[] generateIv() {
        return RandomGenerator.generateRandomBytes(16);
    }

    /** A fixed 128-bit key of this SDK stand-in (the digest of its name). */
    public static byte[] getRootKey() {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest("updatesdk-stand-in".getBytes("UTF-8"));
            byte[] key = new byte[16];
            System.arraycopy(d, 0, key, 0, 16);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
