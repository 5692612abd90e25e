package com.my.mcsocial;

/**
 * Reported by a call that needs a logged in user when there is none.
 */
public class MCSNotLoggedInException extends MCSocialException {
    /**
     * Creates the error, with the code MCSocialException.NOT_LOGGED_IN.
     */
    public MCSNotLoggedInException() {
        super(NOT_LOGGED_IN, "The user is not logged in");
    }
}
