package com.my.mcsocial;

/**
 * A post on a wall: its title, message, link and picture, and once posted its id.
 */
public class MCSPost {
    private final String mTitle;
    private final String mMessage;
    private final String mLink;
    private final String mPictureUrl;
    private String mPostId;

    /**
     * Creates a post; any part but the message may be null.
     */
    public MCSPost(String title, String message, String link, String pictureUrl) {
        mTitle = title;
        mMessage = message;
        mLink = link;
        mPictureUrl = pictureUrl;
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
     * Returns the link the post carries.
     */
    public String getLink() {
        return mLink;
    }

    /**
     * Returns the address of the post's picture.
     */
    public String getPictureUrl() {
        return mPictureUrl;
    }

    /**
     * Returns the id the network gave the post, or null until it is posted.
     */
    public String postId() {
        return mPostId;
    }

    void setPostId(String postId) {
        mPostId = postId;
    }
}
