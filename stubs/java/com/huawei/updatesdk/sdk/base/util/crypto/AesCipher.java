/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.sdk.base.util.crypto;

import com.huawei.updatesdk.sdk.base.util.EncodingUtil;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC with PKCS5 padding; the cipher text is hex. */
public final class AesCipher {
    private AesCipher() {
    }

    public static String encrypt(String plain, byte[] key, byte[] iv) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return EncodingUtil.encode(cipher.doFinal(plain.getBytes("UTF-8")));
    }

    /** The plain text, or null when it can't be decrypted. */
    public static String decrypt(String cipherHex, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(EncodingUtil.decode(cipherHex)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
