package com.my.mcsocial;

import java.util.List;

/**
 * An invite or game request to some users, and once sent its id and whom it reached.
 */
public class MCSInvite {
    private final String mTitle;
    private final String mMessage;
    private final List<String> mRecipients;
    private String mInviteId;
    private List<String> mInvitedUserIds;

    /**
     * Creates an invite to the users with the ids recipients.
     */
    public MCSInvite(String title, String message, List<String> recipients) {
        mTitle = title;
        mMessage = message;
        mRecipients = recipients;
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
     * Returns the ids of the users to invite.
     */
    public List<String> getRecipients() {
        return mRecipients;
    }

    /**
     * Returns the id the network gave the invite, or null until it is sent.
     */
    public String inviteId() {
        return mInviteId;
    }

    /**
     * Returns the ids of the users the invite reached, or null until it is sent.
     */
    public List<String> invitedUserIds() {
        return mInvitedUserIds;
    }

    void setSent(String inviteId, List<String> invitedUserIds) {
        mInviteId = inviteId;
        mInvitedUserIds = invitedUserIds;
    }
}
