/*
 * Turns hexadecimal text into bytes.
 */
package com.dorvatia.love.modul.utils;

public class HexUtils {

    /**
     * Reads two digits per byte, high digit first: "7F80" gives {127, -128}. An odd length drops
     * the last digit, empty input returns null, and non-hex text throws NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}
