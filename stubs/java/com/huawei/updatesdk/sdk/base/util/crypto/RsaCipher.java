/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.sdk.base.util.crypto;

import com.huawei.updatesdk.sdk.base.util.EncodingUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA (PKCS1 padding) with a public key given as hex of its X.509 encoding. */
public final class RsaCipher {
    private RsaCipher() {
    }

    public static byte[] encrypt(byte[] data, String publicKeyHex) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(EncodingUtil.decode(publicKeyHex)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
