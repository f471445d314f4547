package com.dorvatia.love.modul.recharge.entity;

import android.text.TextUtils;

/**
 * The answer of the Alipay app, a list of key={value} pairs joined by ';'. Only resultStatus is
 * read: "9000" paid, "8000" being confirmed, anything else not paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && "resultStatus".equals(part.substring(0, eq).trim())) {
                resultStatus = unwrap(part.substring(eq + 1).trim());
            }
        }
    }

    private static String unwrap(String value) {
        if (value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
