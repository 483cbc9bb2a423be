/*
 * Configures and checks a login account field for three account types: 1 is a phone number, 2 is
 * an email address, and any other value accepts either. A phone number is exactly 11 digits, an
 * email must contain "@" not at either end, and every type needs a password of at least six
 * characters.
 */
package com.zenvolio.core.util;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

public class EditTextHelper {

    /**
     * Types other than 1 and 2 only change the hint and keep whatever input type the field already
     * has.
     */
    static public void setHintForType(int accountType, EditText editText) {
        if (accountType == 1) {
            editText.setHint("请输入手机号码");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (accountType == 2) {
            editText.setHint("请输入邮箱");
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            editText.setHint("请输入手机号码或邮箱");
        }
    }

    static public void fillInputIfValid(int accountType, EditText editText, String account) {
        if(!TextUtils.isEmpty(account)) {
            if (accountType == 1) {
                if (TextUtils.isDigitsOnly(account) && account.length() == 11) {
                    editText.setText(account);
                    editText.setSelection(account.length());
                }
            } else if (accountType == 2) {
                if (account.contains("@")) {
                    editText.setText(account);
                    editText.setSelection(account.length());
                }
            } else {
                editText.setText(account);
                editText.setSelection(account.length());
            }
        }
    }

    /**
     * Example: type 3 with "a@b" and "123456" is valid, while type 1 with "1380000000" (ten
     * digits) is not. Null arguments are not handled and would throw.
     */
    static public boolean isInputValid(int accountType, String account, String password) {
        boolean valid;
        if (accountType == 1) {
            valid = TextUtils.isDigitsOnly(account) && account.length() == 11 && password.length() >= 6;
        } else if (accountType == 2) {
            valid = account.contains("@") && !account.endsWith("@") && !account.startsWith("@") && password.length() >= 6;
        } else {
                valid = (account.contains("@") && !account.endsWith("@") && !account.startsWith("@")
                        || TextUtils.isDigitsOnly(account) && account.length() == 11)
                        && password.length() >= 6;
        }
        return valid;
    }
}
