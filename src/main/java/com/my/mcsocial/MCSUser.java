package com.my.mcsocial;

import org.json.JSONObject;

/**
 * A user of a social network.
 */
public class MCSUser {
    private final int mSocialId;
    private String mId;
    private String mNick;
    private String mFullName;
    private String mFirstName;
    private String mLastName;
    private String mMiddleName;
    private String mGender;
    private MCSDate mBirthDate;
    private String mLocation;
    private String mAvatarUrl;

    /**
     * Creates a user of the network socialId.
     */
    public MCSUser(int socialId) {
        mSocialId = socialId;
    }

    /**
     * Reads a user from the service's form: id, nick, name, first_name, last_name, middle_name,
     * gender, birthday {day, month[, year]}, location and avatar.
     */
    static MCSUser fromJson(int socialId, JSONObject json) {
        MCSUser user = new MCSUser(socialId);
        user.setId(json.optString("id"));
        user.setName(json.optString("nick"), json.optString("name"), json.optString("first_name"),
                json.optString("last_name"), json.optString("middle_name"));
        user.setGender(json.optString("gender", "unknown"));
        JSONObject birthday = json.optJSONObject("birthday");
        if (birthday != null) {
            user.setBirthDate(new MCSDate(birthday.optInt("day"), birthday.optInt("month"),
                    birthday.optInt("year", MCSDate.NO_YEAR)));
        }
        user.setLocation(json.optString("location"));
        user.mAvatarUrl = json.optString("avatar", null);
        return user;
    }

    void setId(String id) {
        mId = id;
    }

    void setName(String nick, String fullName, String firstName, String lastName, String middleName) {
        mNick = nick;
        mFullName = fullName;
        mFirstName = firstName;
        mLastName = lastName;
        mMiddleName = middleName;
    }

    void setGender(String gender) {
        mGender = gender;
    }

    void setBirthDate(MCSDate birthDate) {
        mBirthDate = birthDate;
    }

    void setLocation(String location) {
        mLocation = location;
    }

    /**
     * Returns the network's id: MCSocial.FACEBOOK and so on.
     */
    public int getSocialId() {
        return mSocialId;
    }

    /**
     * Returns the user's id in the network.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the nick name.
     */
    public String getNick() {
        return mNick;
    }

    /**
     * Returns the full name.
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Returns the first name.
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Returns the last name.
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * Returns the middle name.
     */
    public String getMiddleName() {
        return mMiddleName;
    }

    /**
     * Returns "male", "female" or "unknown".
     */
    public String getGender() {
        return mGender;
    }

    /**
     * Returns the birth date, or null when the user gives none.
     */
    public MCSDate getBirthDate() {
        return mBirthDate;
    }

    /**
     * Returns where the user lives.
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * Returns the address of the user's picture that best fits the size, or null when there is
     * none. This network keeps one picture for every size.
     */
    public String getAvatarUrl(int maxWidth, int maxHeight) {
        return mAvatarUrl;
    }
}
