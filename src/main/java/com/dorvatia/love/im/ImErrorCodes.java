/*
 * Classifies integer IM error codes with independent static checks: a fixed set is retryable, an
 * inclusive numeric range is server-side, a set of 700xx-style codes is ignorable, and two values
 * mark an invalid result. One code can pass several checks; 120003 is both retryable and a server
 * code.
 */
package com.dorvatia.love.im;

public class ImErrorCodes {

    public static boolean isRetryableError(int code) {
        return code == 4 || code == 10016 || code == 20006 || code == 80001 || code == 120003;
    }

    public static boolean isServerErrorCode(int code) {
        // Both bounds are inclusive, so 120001 and 130000 return true and 130001 returns false.
        return code >= 120001 && code <= 130000;
    }

    /**
     * 可忽略的IM错误码
     */
    public static boolean isIgnorableError(int code) {
        switch (code) {
            case 70001:
            case 70002:
            case 70003:
            case 70005:
            case 70009:
            case 70013:
            case 70014:
            case 70016:
            case 70020:
            case 70052:
            case 70169:
            case 70202:
                return true;
        }
        return false;
    }

    /**
     * 只有errorCode不为7501、-1才是有效错误码
     */
    public static boolean isValidResult(int code) {
        return !(code == 7501 || code == -1);
    }

}
