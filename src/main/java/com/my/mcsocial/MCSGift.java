package com.my.mcsocial;

import java.util.List;

/**
 * A gift to some users: a request that carries an object of the game.
 */
public class MCSGift {
    private String mTitle;
    private String mMessage;
    private String mObjectId;
    private List<String> mRecipients;
    private String mRequestId;

    /**
     * Sets the title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Sets the message.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Sets the id of the object given.
     */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    /**
     * Sets the ids of the users the gift is for.
     */
    public void toUsers(List<String> userIds) {
        mRecipients = userIds;
    }

    /**
     * Returns the title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the message.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns the id of the object given.
     */
    public String getObjectId() {
        return mObjectId;
    }

    /**
     * Returns the ids of the users the gift is for.
     */
    public List<String> getRecipients() {
        return mRecipients;
    }

    /**
     * Returns the id of the request that carries the gift, or null until it is sent.
     */
    public String getRequestId() {
        return mRequestId;
    }

    void setRequestId(String requestId) {
        mRequestId = requestId;
    }
}
