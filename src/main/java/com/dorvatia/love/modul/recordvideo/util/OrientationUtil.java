/*
 * Maps x/y readings to a rotation of 0, 90, 180 or 270 degrees by the dominant axis.
 */
package com.dorvatia.love.modul.recordvideo.util;

public class OrientationUtil {
    public static int computeRotation(float X, float Y) {
        // Ties go to the y branch and weak readings give 0, e.g. (-5, 2) gives 90, (1, -8) gives
        // 180, (3, 5) gives 0.
        if(Math.abs(X) > Math.abs(Y)) {
            if(X > 4f) {
                return 270;//reverse landscape
            } else if(X < -4f) {
                return 90;//landscape
            }
            return 0;
        }
          else {
            if(Y > 7f) {
                return 0;//portrait
            } else if(Y < -7f) {
                return 180;//reverse portrait
            }
            return 0;
        }
    }
}
