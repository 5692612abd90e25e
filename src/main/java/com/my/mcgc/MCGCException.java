package com.my.mcgc;

/**
 * An error of the game center: a server's error, or a failure to reach the server.
 */
public class MCGCException extends Exception {
    /**
     * Code of an error raised on this side of the connection (the server could not be reached or
     * its answer could not be read).
     */
    public static final int NETWORK_ERROR = -1;
    /**
     * Code of an error raised on this side when a call needs a valid session and there is none.
     */
    public static final int NOT_SIGNED_IN = -2;

    private final int mCode;

    /**
     * Creates an error with a code and a message.
     *
     * @param code error code; the server's own code for a server error.
     * @param message human readable message.
     */
    public MCGCException(int code, String message) {
        super(message);
        mCode = code;
    }

    /**
     * Returns the error code.
     *
     * @return error code.
     */
    public int code() {
        return mCode;
    }
}
