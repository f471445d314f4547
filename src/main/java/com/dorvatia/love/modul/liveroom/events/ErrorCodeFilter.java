/*
 * Returns false for the eight listed cmd codes and true for any other, marking which codes get
 * reported.
 */
package com.dorvatia.love.modul.liveroom.events;

public class ErrorCodeFilter {
    public static boolean shouldReport(int cmd) {
        return !(
                cmd == 8001
                || cmd == 1007
                || cmd == 4001
                || cmd == 7001
                || cmd == 8002
                || cmd == 9001
                || cmd == 1022
                || cmd == 8003
        );
    }
}
