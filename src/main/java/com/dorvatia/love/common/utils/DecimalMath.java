/*
 * Singleton with two double operations done in BigDecimal: a product rounded half-up to two places
 * and a quotient rounded half-up to ten places.
 */
package com.dorvatia.love.common.utils;

import java.math.BigDecimal;

public final class DecimalMath {
    public final static DecimalMath instance = new DecimalMath();

    private DecimalMath() {

    }

    public final double multiplyToTwoPlaces(final double a, final double b) {
        // BigDecimal.valueOf(double) uses the double's shortest decimal form before rounding: multiplyToTwoPlaces(1.5, 1.5)
        // gives 2.25.
        final BigDecimal one = BigDecimal.valueOf(a);
        final BigDecimal two = BigDecimal.valueOf(b);
        return one.multiply(two).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Unlike the multiply, new BigDecimal(double) takes the exact binary value;
     * divideToTenPlaces(1, 3) gives 0.3333333333, and a b of 0 makes divide throw
     * ArithmeticException.
     */
    public final double divideToTenPlaces(final double a, final double b) {
        final BigDecimal one = new BigDecimal(a);
        final BigDecimal two = new BigDecimal(b);
        return one.divide(two, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
