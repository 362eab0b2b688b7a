/*
 * Static checks for email and password input.
 */
package com.ps.Utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validation {

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /** A password that mixes letters and digits. */
    public static boolean passwordCharValidation(String password) {
        // Each pattern must match the whole string, hence the surrounding .*; "abc123" passes,
        // "abcdef" fails, and a null password throws NullPointerException.
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }
}
