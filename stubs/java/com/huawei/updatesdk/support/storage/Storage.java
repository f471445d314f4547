/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.support.storage;

import android.content.SharedPreferences;

import com.huawei.updatesdk.sdk.base.util.crypto.AesCipher;
import com.huawei.updatesdk.support.security.CryptoParams;

/** SharedPreferences, with secret values kept AES-encrypted under the root key. */
public class Storage {
    private final SharedPreferences prefs;

    Storage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putSecretString(String key, String value) {
        try {
            byte[] iv = CryptoParams.generateIv();
            String cipher = AesCipher.encrypt(value, CryptoParams.getRootKey(), iv);
            prefs.edit().putString(key, cipher).putString(key + ".iv", com.huawei.updatesdk.sdk.base.util.EncodingUtil.encode(iv)).apply();
        } catch (Exception e) {
            prefs.edit().remove(key).apply();
        }
    }

    public String getSecretString(String key, String def) {
        String cipher = prefs.getString(key, null);
        String iv = prefs.getString(key + ".iv", null);
        if (cipher == null || iv == null) {
            return def;
        }
        String plain = AesCipher.decrypt(cipher, CryptoParams.getRootKey(), com.huawei.updatesdk.sdk.base.util.EncodingUtil.decode(iv));
        return plain == null ? def : plain;
    }
}
