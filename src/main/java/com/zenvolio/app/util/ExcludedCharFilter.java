/*
 * Input filter that rejects the given characters and applies the generic username filter's rules
 * to all other characters.
 */
package com.zenvolio.app.util;

import android.text.InputFilter;
import android.text.LoginFilter;
import android.widget.EditText;

public class ExcludedCharFilter extends LoginFilter.UsernameFilterGeneric {

    private String excludedChars;

    public ExcludedCharFilter(String excludedChars) {
        this.excludedChars = excludedChars;
    }

    public static void setExcludedChars(EditText editText, String excludedChars) {
        // Replaces every filter already set on the EditText, including any length limit.
        InputFilter[] filters = new InputFilter[]{new ExcludedCharFilter(excludedChars)};
        editText.setFilters(filters);
    }

    @Override
    public boolean isAllowed(char c) {
        // Excluded characters are rejected before the parent's check runs.
        if (excludedChars.indexOf(c) != -1)
            return false;
        return super.isAllowed(c);
    }

}
