/*
 * Produces one stable device id and keeps it in two stores: the app's private preferences, and a
 * device-wide Settings.System entry that survives clearing the app's own data. getDeviceUuid
 * checks the preferences first, then the setting, whose value is Base64 text of RSA output and is
 * decoded and decrypted here. Only when both give nothing does it build a new id. A newly built id
 * is encrypted with the private key and written back to the setting. Every path that reaches the
 * end writes the result into the preferences, so later calls return at the first check.
 */
package com.zaltatro.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvatia.love.modul.utils.Base64Codec;
import com.dorvatia.love.modul.utils.Md5Utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * 生成并持久化设备id
 * 取设备码（取不到就随机生成一个字符串）+android_id（取不到就用随机uuid），MD5后作为设备id
 */
public class DeviceIdHelper {

    /**
     * 获取设备id
     */
    public static String getDeviceUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String curDeviceUuid = preferences.getString("key_uuid", null);
        // A cached id ends the call here, without reading or writing the system setting.
        if (!TextUtils.isEmpty(curDeviceUuid))
            return curDeviceUuid;

        boolean needPersist = false;
        String tempDeviceUUid = readSettingsUuid(context);

        if (!TextUtils.isEmpty(tempDeviceUUid)) {
            try {
                tempDeviceUUid = new String(decryptWithPublicKey(Base64Codec.decode(tempDeviceUUid)));
            } catch (Exception e) {
                tempDeviceUUid = null;
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(tempDeviceUUid)) {
            needPersist = true;

            // needPersist is set only on this branch, so an id recovered from the setting is never
            // written back.
            String mainDeviceID = null;

            //先取设备码
            mainDeviceID = DeviceInfo.getDeviceId();

            //再随机生成一个
            if (TextUtils.isEmpty(mainDeviceID)) {
                // This fallback is 16 bytes of time and random data, Base64 encoded (see
                // buildRandomUuid).
                mainDeviceID = buildRandomUuid();
            }

            //然后尝试获取androidID和uuid
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.
                        Secure.ANDROID_ID);
            } catch (Exception e) {
            }

            //加上可能的androidID或者该次生成的uuid，MD5后作为设备id返回
            if (TextUtils.isEmpty(androidId)) {
                // A random UUID without its dashes is 32 hex characters. Because it is random, the
                // id is not reproducible once every store is lost.
                androidId = UUID.randomUUID().toString().replace("-", "");
            }
            tempDeviceUUid = Md5Utils.md5(mainDeviceID + androidId);
        }

        if (needPersist) {
            try {
                saveUuidToSettings(context, Base64Codec.encode(encryptWithPrivateKey(tempDeviceUUid.getBytes())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // apply writes asynchronously. commit blocks until the value is on disk, which is used
        // whenever AppStatus says the app is not in the foreground.
        if (AppStatus.isForeground()) {
            preferences.edit().putString("key_uuid", tempDeviceUUid).apply();
        } else {
            preferences.edit().putString("key_uuid", tempDeviceUUid).commit();
        }
        return tempDeviceUUid;
    }

    private static String readSettingsUuid(Context context) {
        try {
            return Settings.System
                    .getString(context.getContentResolver(),
                            "ZmFueGluZ1VVSUQ");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Without the WRITE_SETTINGS permission the id lives only in the preferences.
     */
    private static void saveUuidToSettings(Context context, String uuid) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && uuid != null) {
            writeSettingsUuid(context, uuid);
        }
    }

    private static void writeSettingsUuid(Context context, String uuid) {
        try {
            // Skips the system write when the setting already holds this exact value.
            if (uuid.equals(readSettingsUuid(context))) return;
            Settings.System.putString(context.getContentResolver(),
                    "ZmFueGluZ1VVSUQ", uuid);
        } catch (Exception e) {
        }
    }

    /**
     * Packs four big-endian ints into 16 bytes: bytes 0-3 are Unix seconds, 4-7 the low 32 bits of
     * nanoTime, and 8-11 and 12-15 are one int from each of two separate Random instances.
     */
    private static String buildRandomUuid() {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        int nanoTime = (int) System.nanoTime();
        Random random = new Random();
        int firstRandom = random.nextInt();
        random = new Random();
        int secondRandom = random.nextInt();
        byte[] secondsBytes = intToBytes(seconds);
        byte[] nanoTimeBytes = intToBytes(nanoTime);
        byte[] firstRandomBytes = intToBytes(firstRandom);
        byte[] secondRandomBytes = intToBytes(secondRandom);
        byte[] buffer = new byte[16];

        System.arraycopy(secondsBytes, 0, buffer, 0, 4);
        System.arraycopy(nanoTimeBytes, 0, buffer, 0 + secondsBytes.length,
                nanoTimeBytes.length);
        System.arraycopy(firstRandomBytes, 0, buffer, 0 + secondsBytes.length + nanoTimeBytes.length,
                firstRandomBytes.length);
        System.arraycopy(
                secondRandomBytes,
                0,
                buffer,
                0 + secondsBytes.length + nanoTimeBytes.length + firstRandomBytes.length,
                secondRandomBytes.length);
        return Base64Codec.encode(buffer);
    }

    /**
     * int到byte[](由4个字节组成)
     */
    private static byte[] intToBytes(int i) {
        // Big-endian order, most significant byte first. For example, 258 gives bb[3]=2, then i=1
        // gives bb[2]=1, and bb[1] and bb[0] are 0. For a negative i, i % 256 is congruent to the
        // low byte mod 256, so the byte cast still keeps the right bits.
        byte[] bb = new byte[4];
        bb[3] = (byte) (i % 256);
        bb[2] = (byte) ((i >>= 8) % 256);
        bb[1] = (byte) ((i >>= 8) % 256);
        bb[0] = (byte) ((i >>= 8) % 256);

        return bb;
    }

    public static byte[] encryptWithPrivateKey(byte[] data) throws Exception {
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
                Base64Codec.decode("RSA_PRIVATE_KEY_PLACEHOLDER"));

        // 取私钥，指定RSA算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 生成私钥
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

        // 对数据加密

        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        // Output from the private key can be recovered only with the matching public key in
        // decryptWithPublicKey. The two key constants must stay a pair.
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        return cipher.doFinal(data);
    }

    public static byte[] decryptWithPublicKey(byte[] data) throws Exception {
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
                Base64Codec.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrgbJq1iyGql/zaHgmZjS9A/w1tX9NyDCHm5zsKOi9mnCFSgECcgPlS2A6Sy1TnSaWXhVtMwdibxtzr+CjwI7nmgbQ621bYZ5f7YWYgNJ2PBlSe71DRl/yIJzb41ERmuBvVWfWRwD+avzlfKtcZ6cQmycVpTOEYhuhduLw97/3HQIDAQAB"));

        // 取公钥，指定RSA算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 生成公钥
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        // The key is parsed from its X.509 encoding on every call. No key or Cipher is cached.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

}
