package com.zenvolio.core.util;

/**
 * Input checks.
 */
public class ValidateUtil {

    /**
     * True for a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
