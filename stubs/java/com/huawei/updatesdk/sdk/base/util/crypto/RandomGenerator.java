/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.sdk.base.util.crypto;

import com.huawei.updatesdk.sdk.base.util.EncodingUtil;

import java.security.SecureRandom;

public final class RandomGenerator {
    private RandomGenerator() {
    }

    /** 32 random hex characters. */
    public static String generateRandomKey() {
        return EncodingUtil.encode(generateRandomBytes(16));
    }

    public static byte[] generateRandomBytes(int size) {
        byte[] b = new byte[size];
        new SecureRandom().nextBytes(b);
        return b;
    }
}
