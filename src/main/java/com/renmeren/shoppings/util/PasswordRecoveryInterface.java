/*
 * Callbacks for a password-reset mail: sent, unknown address, or Parse error.
 */
package com.renmeren.shoppings.util;

import com.parse.ParseException;

public interface PasswordRecoveryInterface {
    void mailSent();

    void mailDoesNotExist();

    void mailError(ParseException e);
}
