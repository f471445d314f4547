package com.dorvatia.love.common.utils;

/**
 * Division that keeps the fraction; dividing by zero throws ArithmeticException.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static double divide(double dividend, double divisor) {
        if (divisor == 0) {
            throw new ArithmeticException("divide by zero");
        }
        return dividend / divisor;
    }
}
