/*
 * Decimal arithmetic that avoids binary rounding noise by converting each operand through its
 * shortest decimal string before adding or multiplying.
 */
package com.zenvolio.core.util;

import java.math.BigDecimal;

public class MathUtil {
    public static double add2(double v1,double v2) {
        // Because the operands pass through String.valueOf, 0.1 + 0.2 gives 0.3 rather than
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.add(b2).doubleValue();
    }

    public static double multiply2(float v1,float v2){
        // Float operands are converted through their float string form, so 0.1f times 3f gives 0.3
        // instead of carrying the float's binary error.
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.multiply(b2).doubleValue();
    }
}
