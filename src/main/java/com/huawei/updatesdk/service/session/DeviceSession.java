/*
 * Keeps per-device session values in a Storage named "DeviceSessionUpdateSDK_V1". Plain settings
 * such as the sign param, hcrId, language key and backup URL go straight through storage. The seed
 * salt, AES IV, secret key, sign secret key and work key are loaded lazily, generated when absent
 * (the three keys also when shorter than 32 characters), persisted and cached in fields.
 * Generating the sign key also regenerates the secret key, and resetEncryptKey replaces both at
 * most once per two minutes. The two encrypt-key getters RSA-encrypt and encode these keys.
 */
package com.huawei.updatesdk.service.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.updatesdk.sdk.base.log.impl.core.SdkLog;
import com.huawei.updatesdk.sdk.base.util.EncodingUtil;
import com.huawei.updatesdk.sdk.base.util.crypto.AesCipher;
import com.huawei.updatesdk.sdk.base.util.crypto.RandomGenerator;
import com.huawei.updatesdk.sdk.base.util.crypto.RsaCipher;
import com.huawei.updatesdk.sdk.service.app.ServiceLocator;
import com.huawei.updatesdk.support.security.CryptoParams;
import com.huawei.updatesdk.support.storage.Storage;
import com.huawei.updatesdk.support.storage.StorageFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;

public final class DeviceSession {
    /**
     * lock guards the key fields, aesIv and lastResetTime; instanceLock guards singleton creation
     * and seedSalt.
     */
    private static final byte[] lock = new byte[0];
    private static final Object instanceLock = new Object();
    private static DeviceSession instance;
    private Storage storage;
    private String sessionId;
    /**
     * A null cached value means not yet loaded, so the matching getter reads storage on its first
     * call.
     */
    private String secretKey = null;
    private String signSecretKey = null;
    private String seedSalt;
    private String aesIv;
    private String workSecretKey = null;
    /**
     * Milliseconds of the last key generation; starting at 0 lets the first resetEncryptKey call
     * through, since current minus 0 exceeds 120000.
     */
    private long lastResetTime = 0;

    private DeviceSession(final Context context) {
        storage = StorageFactory.getStorage("DeviceSessionUpdateSDK_V1", context);
    }

    public static DeviceSession getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                // The singleton takes its context from ServiceLocator on the first call, so that
                // locator must already hold a context by then.
                instance = new DeviceSession(ServiceLocator.getInstance().getContext());
            }
            return instance;
        }
    }

    @SuppressLint("TrulyRandom")
    private String generateSecret(final String key) {
        // Written through putSecretString rather than putString, so these keys must be read back
        // with getSecretString, as the key getters do.
        String keyValue = RandomGenerator.generateRandomKey();
        storage.putSecretString(key, keyValue);
        return keyValue;
    }

    public void onConfigChanged(int event, String config) {
        // Only event 3 carries a backup URL; every other event is ignored.
        if (event != 3) {
            return;
        }
        setStoreUrl(config);
    }

    public void setSignParam(String hmacSign) {
        storage.edit().putString("appstore.client.sign.param", hmacSign).commit();
    }

    public String getSeedSalt() {
        synchronized (instanceLock) {
            if (seedSalt == null) {
                // Once generated, the salt is persisted, so the same value is returned after a
                // process restart.
                seedSalt = storage.getString("appstore.seed.salt.param", null);
                if (seedSalt == null) {
                    seedSalt = EncodingUtil.encode(CryptoParams.generateSalt());
                    storage.putString("appstore.seed.salt.param", seedSalt);
                }
            }
        }
        return seedSalt;
    }

    public void setHcrId(String hcrId) {
        storage.edit().putString("appstore.client.hcrId.param", hcrId).commit();
    }

    public String getSignParam() {
        return storage.getString("appstore.client.sign.param", "");
    }

    public void setLanguageKey(String languageKey) {
        storage.edit().putString("updatesdk.language.key.param", languageKey).commit();
    }

    public String getHcrId() {
        return storage.getString("appstore.client.hcrId.param", "");
    }

    /**
     * Held only in memory and never persisted, so it is null again after a restart until set.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLanguageKey() {
        return storage.getString("updatesdk.language.key.param", "");
    }

    /**
     * 根据传入的配置文件中的备份地址获取应用市场的备份地址
     *
     * @param config 从配置文件中获取到的备份地址
     */
    public void setStoreUrl(String config) {
        // A null or empty config leaves any stored backup URL unchanged.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            // 1、获取标准的配置文件中备份地址
            String storeInformUrl = UrlBuilder.storeConfig.getUrl();
            URL storeInformUrlTmp = new URL(storeInformUrl);
            // Only the path of the standard config URL is kept; its scheme, host and port are
            // replaced by those of config.
            String storeInformPath = storeInformUrlTmp.getPath();

            // 2、获取对应应用市场的配置文件的备份地址
            URL url = new URL(config);
            StringBuilder builder = new StringBuilder();
            builder.append(url.getProtocol()).append("://").append(url.getHost());
            int port = url.getPort();
            // getPort returns -1 when the URL names no explicit port, so no colon is added.
            if (port > -1) {
                builder.append(':').append(port);
            }
            String storeUrl = builder.append(storeInformPath).toString();
            storage.edit().putString("appstore.client.storeBackupUrl.param", storeUrl).commit();
        } catch (Exception exp) {
            SdkLog.error("DeviceSession", "setStoreUrl error:" + exp.toString());
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get sign secretKey, generating a new one when none of at least 32 characters is stored.
     *
     * @return sign secretKey
     */
    @SuppressLint("TrulyRandom")
    public String getSignSecretKey() {
        synchronized (lock) {
            if (signSecretKey == null) {
                signSecretKey = storage.getSecretString("appstore.sign.secret.key.param", "");
                // A missing or too-short stored key is treated as invalid and replaced.
                if (signSecretKey == null || signSecretKey.length() < 32) {
                    //update signKey
                    signSecretKey = generateSecret("appstore.sign.secret.key.param");
                    //make sure signed key and encrypted secret
                    secretKey = generateSecret("appstore.secret.key.param");
                    // Recording the time keeps a resetEncryptKey call within two minutes from
                    // replacing the keys just made. This branch also overwrites any cached
                    // secretKey.
                    lastResetTime = System.currentTimeMillis();
                }
            }
            return signSecretKey;
        }
    }

    /**
     * Get secretKey, generating a new one when none of at least 32 characters is stored.
     *
     * @return secretKey
     */
    @SuppressLint("TrulyRandom")
    public String getSecretKey() {
        synchronized (lock) {
            if (secretKey == null) {
                secretKey = storage.getSecretString("appstore.secret.key.param", "");
                // Unlike getSignSecretKey, this regenerates only the secret key and leaves the
                // sign key alone.
                if (secretKey == null || secretKey.length() < 32) {
                    secretKey = generateSecret("appstore.secret.key.param");
                    lastResetTime = System.currentTimeMillis();
                }
            }
            return secretKey;
        }
    }

    /**
     * Reset encrypted key, at most once every two minutes.
     */
    public void resetEncryptKey() {
        try {
            synchronized (lock) {
                long current = System.currentTimeMillis();
                // 120000 ms is two minutes. Example: lastResetTime 1,000,000 and current 1,100,000
                // gives 100,000, so the call returns without change.
                if ((current - lastResetTime) < 120000L) {
                    return;
                }
                // The new time is set before the keys are generated, and both happen under lock,
                // so callers during the reset wait and then see it as recent.
                lastResetTime = current;
                // Both keys are persisted and their cached fields replaced, so the getters return
                // the new values without rereading storage.
                secretKey = generateSecret("appstore.secret.key.param");
                signSecretKey = generateSecret("appstore.sign.secret.key.param");
            }
        } catch (Exception e) {
            SdkLog.error("DeviceSession", "resetEncryptKey error: ");
        }
    }

    /**
     * Get the sign secretKey encrypted with the RSA public key.
     *
     * @return encoded cipher text, or null on failure
     */
    public String getSignEncryptKey2() {
        try {
            // Goes through getSignSecretKey, so this may generate and persist a key as a side
            // effect.
            byte[] secretKey = getSignSecretKey().getBytes("UTF-8");
            String pub = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100BC7FE63C76D3854E930178CE25023738A0F8DFB41B795F8281B69B0E37EF253908A229ECAEAD7F53374F024EFEB8F7A77ABC94BA57F27F6C6886952AF8BEACF6B73A0B1BDB565A505C1BDD9070B4E73A2541174862429AE07071D5D96D37C212F13C323CC263E05E71F8BB1DE112A69CBDE37B042D9C64FC04FD9B69ED3C5D60CF79AA35AE0A544F52CD7762856B930DE7B945ED9DA17559F1E2E0D3172695794FECEFB1FD267F4F89B6A279BB77919312195C91A85974AD9DF74C35B0F068186189806C4FF2A9E238E63BCC7C76B943A0FF6C20C79889006C55B6D2F740DE1811E28E77C93E57E01D28F627876DB0C42C8834B172A3EB354C779F10E6312CA50203010001";
            // pub is passed as the public key argument to RsaCipher, and the cipher bytes are made
            // text with EncodingUtil.
            byte[] result = RsaCipher.encrypt(secretKey, pub);
            return EncodingUtil.encode(result);
        } catch (Exception e) {
            SdkLog.error("DeviceSession", "getSignEncryptKey() ");
            return null;
        }
    }

    /**
     * Get the secretKey encrypted with the RSA public key.
     *
     * @return encoded cipher text, or null on failure
     */
    public String getEncryptKey2() {
        try {
            // Goes through getSecretKey, which may generate and persist a key first.
            byte[] secretKey = getSecretKey().getBytes("UTF-8");
            String pub = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100BC7FE63C76D3854E930178CE25023738A0F8DFB41B795F8281B69B0E37EF253908A229ECAEAD7F53374F024EFEB8F7A77ABC94BA57F27F6C6886952AF8BEACF6B73A0B1BDB565A505C1BDD9070B4E73A2541174862429AE07071D5D96D37C212F13C323CC263E05E71F8BB1DE112A69CBDE37B042D9C64FC04FD9B69ED3C5D60CF79AA35AE0A544F52CD7762856B930DE7B945ED9DA17559F1E2E0D3172695794FECEFB1FD267F4F89B6A279BB77919312195C91A85974AD9DF74C35B0F068186189806C4FF2A9E238E63BCC7C76B943A0FF6C20C79889006C55B6D2F740DE1811E28E77C93E57E01D28F627876DB0C42C8834B172A3EB354C779F10E6312CA50203010001";
            byte[] result = RsaCipher.encrypt(secretKey, pub);
            return EncodingUtil.encode(result);
        } catch (Exception e) {
            // Any failure returns null after logging the exception text.
            SdkLog.error("DeviceSession", "getEncryptKey() " + e.toString());
            return null;
        }
    }

    public String getAesIv() {
        synchronized (lock) {
            if (aesIv == null) {
                // Unlike the keys, the IV is stored with plain putString and only checked for
                // presence, not length.
                aesIv = storage.getString("appstore.aes.iv.param", null);
                if (aesIv == null) {
                    aesIv = EncodingUtil.encode(CryptoParams.generateIv());
                    storage.putString("appstore.aes.iv.param", aesIv);
                }
            }
            return aesIv;
        }
    }

    public String getWorkSecretKey() {
        synchronized (lock) {
            if (workSecretKey == null) {
                // The work key is stored as AES cipher text under the root key, with its IV stored
                // separately; both must be present to attempt decryption.
                String secretKeyCipher = storage.getString("appstore.work.secret.key.param", null);
                String iv = storage.getString("appstore.work.iv.key.param", null);
                if (secretKeyCipher != null && iv != null) {
                    workSecretKey = AesCipher.decrypt(secretKeyCipher, CryptoParams.getRootKey(),
                            EncodingUtil.decode(iv));
                }
                // A failed decryption, missing entries, or a result under 32 characters all lead
                // to a fresh key.
                if (workSecretKey == null || workSecretKey.length() < 32) {
                    workSecretKey = RandomGenerator.generateRandomKey();
                    // Each regeneration uses a new IV, stored next to the cipher text so a later
                    // load can decrypt it.
                    byte[] ivTmp = CryptoParams.generateIv();

                    try {
                        secretKeyCipher = AesCipher
                                .encrypt(workSecretKey, CryptoParams.getRootKey(), ivTmp);

                    } catch (GeneralSecurityException exp) {
                        SdkLog.error("DeviceSession", "getWorkSecretKey AESBaseEncrypt GeneralSecurityException error.");
                    } catch (UnsupportedEncodingException exp) {
                        SdkLog.error("DeviceSession", "getWorkSecretKey AESBaseEncrypt UnsupportedEncodingException error.");
                    }

                    storage.putString("appstore.work.secret.key.param", secretKeyCipher);
                    storage.putString("appstore.work.iv.key.param", EncodingUtil.encode(ivTmp));
                }
            }
            return workSecretKey;
        }
    }

    public String getStoreBackupUrl() {
        // Returns "" until setStoreUrl has stored a URL.
        return storage.getString("appstore.client.storeBackupUrl.param", "");
    }
}
