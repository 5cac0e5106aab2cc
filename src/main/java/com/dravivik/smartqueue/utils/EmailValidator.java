/*
 * Checks a string against Android's Patterns.EMAIL_ADDRESS through one lazily created shared
 * instance that holds no state.
 */
package com.dravivik.smartqueue.utils;

import android.util.Patterns;

public class EmailValidator {

    private static EmailValidator instance;

    private EmailValidator() {
    }

    public static EmailValidator getInstance() {
        if (instance == null) {
            instance = new EmailValidator();
        }
        return instance;
    }

    public boolean validate(String email) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
