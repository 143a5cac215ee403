/*
 * Does the four arithmetic operations exactly on decimal strings through BigDecimal and converts
 * to double only at the end; input that does not parse throws NumberFormatException.
 */
package com.talvidex.lenwave.util;

import java.math.BigDecimal;

public class DecimalOps {
    public static double add(String left, String right) {
        return (new BigDecimal(left)).add(new BigDecimal(right)).doubleValue();
    }

    public static double subtract(String left, String right) {
        return (new BigDecimal(left)).subtract(new BigDecimal(right)).doubleValue();
    }

    public static double multiply(String left, String right) {
        return (new BigDecimal(left)).multiply(new BigDecimal(right)).doubleValue();
    }

    public static double divide(String left, String right) {
        // Division keeps 16 decimal places rounded half-up, so dividing 1 by 3 gives
        // 0.3333333333333333; a zero divisor throws ArithmeticException.
        return (new BigDecimal(left)).divide(new BigDecimal(right), 16, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
