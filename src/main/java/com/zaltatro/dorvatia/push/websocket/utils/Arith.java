/*
 * Divides two doubles through BigDecimal.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal division; 0 when the divisor is 0.
 */
public class Arith {
    public static double div(double a, double b) {
        if (b == 0) {
            return 0;
        }
        // Double.toString keeps the short decimal form, so div(0.3, 0.1) gives exactly 3.0. The
        // quotient is rounded to 10 places HALF_UP, so div(1, 3) gives 0.3333333333.
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
