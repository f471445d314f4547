/*
 * Builds a request signature by joining the parameters, sorted by key, as key then value, then
 * appending the secret key and, if not empty, the secret value. The MD5 digest of that text is
 * returned as lowercase hex. For params {b=2, a=1} and secret key k, the hashed text is a1b2k.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class SecretSignKey {

    private static final String[] strDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String token(String secretKey, Map<String, Object> params, String secretValue) {
        StringBuilder str = new StringBuilder();
        joinKeyValues(str, params);
        str.append(secretKey);

        if (!TextUtils.isEmpty(secretValue)) {
            str.append(secretValue);
        }
        // The UTF-8 bytes are hashed; if hashing fails, the helper prints the error and returns an
        // empty string.
        String params_Str = getMD5ofStr(str.toString(), "UTF-8");
        return params_Str.toLowerCase(Locale.US);
    }

    private static void joinKeyValues(StringBuilder str, Map<String, Object> params) {
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            str.append(key);
            // Values are appended in string form, so a null value adds the text null.
            str.append(params.get(key));
        }
    }

    private static String getMD5ofStr(String origin, String charsetname) {
        String resultString;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(origin.getBytes(charsetname));
            resultString = byteToString(b);
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "";
        }

        return resultString;
    }

    private static String byteToArrayString(byte bByte) {
        int iRet = bByte;
        // Java bytes are signed, so negative values are shifted into 0–255 before being split into
        // two hex digits; for example, -1 becomes 255, giving ff.
        if (iRet < 0) {
            iRet += 256;
        }
        int highDigit = iRet / 16;
        int lowDigit = iRet % 16;
        return strDigits[highDigit] + strDigits[lowDigit];
    }

    private static String byteToString(byte[] bByte) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bByte.length; i++) {
            sBuffer.append(byteToArrayString(bByte[i]));
        }

        return sBuffer.toString();
    }
}
