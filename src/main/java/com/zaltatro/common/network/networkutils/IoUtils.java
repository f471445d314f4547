/*
 * Closes a possibly null resource and swallows any exception the close throws.
 */
package com.zaltatro.common.network.networkutils;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
