package com.my.mcsocial;

/**
 * An error of a social network: the service's own error, or one raised on this side.
 */
public class MCSocialException extends Exception {
    /**
     * The service could not be reached, or its answer could not be read.
     */
    public static final int NETWORK_ERROR = -1;
    /**
     * The user cancelled a dialog.
     */
    public static final int CANCELLED = -2;
    /**
     * The call needs a logged in user and there is none.
     */
    public static final int NOT_LOGGED_IN = -3;
    /**
     * The call needs an activity to show something on and there is none.
     */
    public static final int NO_ACTIVITY = -4;

    private final int mCode;
    private final String mDescription;

    /**
     * Creates an error with a code and a description.
     *
     * @param code the service's own code for a service error, else one of the codes above.
     * @param description human readable description.
     */
    public MCSocialException(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    /**
     * Creates a copy of another error, with its code and description.
     */
    public MCSocialException(MCSocialException other) {
        this(other.mCode, other.mDescription);
    }

    /**
     * Returns the error code.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Returns the human readable description.
     */
    public String getDescription() {
        return mDescription;
    }
}
