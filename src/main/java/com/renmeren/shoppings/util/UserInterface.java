/*
 * Four callbacks, one for each outcome of a log-in. A failed call passes its ParseException to
 * logInError.
 */
package com.renmeren.shoppings.util;

import com.parse.ParseException;
import com.renmeren.shoppings.models.cupom.User;

/**
 * Result of a Parse log-in (Kuporama.logInUser).
 */
public interface UserInterface {
    void foundUser(User user);

    void noneFound();

    void incorrectPassword();

    void logInError(ParseException e);
}
